/*
 * Drives the attendance screen as a shop and as admin, and checks the marks the server stores for
 * the stub's today. Each staff card carries its own status chips, so the index of a matching chip
 * equals the card's position in staff order. `todayMarks` maps each staff id to its stored status
 * for that date, and that map is compared after every step.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class AttendanceTest : AppTestBase() {
    /** The [i]th staff card's status chip (cards are in staff order). */
    private fun chip(label: String, i: Int) = compose.onAllNodes(hasText(label) and hasClickAction())[i].performScrollTo().performClick()

    /**
     * `associate` keeps the last record per staff id, so duplicate records for one day would not
     * show in this map; the size check after Mark All covers that case.
     */
    private fun todayMarks() = stub.state.attendance.filter { it.attendanceDate == stub.todayStr() }.associate { it.staffId to it.status }

    @Test
    fun shopMarksItsStaffAndMarkAllUpdatesTheCounts() {
        launch("shop1")
        openTile("Attendance")
        waitForLine("3", "Not Marked")
        chip("Present", 0)
        waitForLine("1", "Present")
        chip("Present", 1)
        waitForLine("2", "Present")
        // The note is typed into the third card before its chip is pressed, so it is stored with
        // that card's absent mark.
        compose.onAllNodes(hasText("Note"))[2].performScrollTo().performTextInput("Sick")
        // With three cards, index 2 is the third card's Absent chip.
        chip("Absent", 2)
        waitForLine("1", "Absent")
        waitForLine("2", "Present")
        waitForLine("0", "Half Day")
        waitForLine("0", "Not Marked")
        assertEquals(mapOf(51 to "present", 52 to "present", 53 to "absent"), todayMarks())
        assertEquals("Sick", stub.state.attendance.single { it.staffId == 53 }.notes)

        compose.onNode(hasText("Mark All Present")).performScrollTo().performClick()
        waitForLine("3", "Present")
        assertEquals(mapOf(51 to "present", 52 to "present", 53 to "present"), todayMarks())
        // There are still three records, so marking all present updated the existing marks rather
        // than adding new ones.
        assertEquals(3, stub.state.attendance.size)
    }

    @Test
    fun adminPicksTheUnitAndMarksAreKeptPerDay() {
        launch("admin")
        openTile("Attendance")
        waitForText("Ravi")
        clickText("Central Bakery Kitchen")
        waitForText("Kumar")
        // Staff 54 is the only card under the chosen unit, and its mark is stored as "half_day".
        chip("Half Day", 0)
        waitForLine("1", "Half Day")
        assertEquals(mapOf(54 to "half_day"), todayMarks())
        compose.onNodeWithContentDescription("Previous day").performClick()
        // Marks are kept per date, so the previous day shows the same member unmarked.
        waitForLine("1", "Not Marked")

        // A member already removed on the server: its refusal is shown.
        stub.state.staff.removeIf { it.id == 54 }
        // The card stays on screen although the server no longer has the member, so pressing its
        // chip draws the server's refusal.
        chip("Present", 0)
        waitForToast("Staff member not found")
    }
}
