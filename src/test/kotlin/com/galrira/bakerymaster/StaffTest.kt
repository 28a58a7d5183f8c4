/*
 * Runs the staff screen against the stub backend as an admin. The first test puts attendance and
 * advances into stub.state before launch, then reads the derived Earned, Salary Due and statement
 * lines. The second test drives the add, edit and delete form. It checks each refusal the app
 * shows and the staff records the stub ends up holding. Screens are reached through helpers
 * inherited from AppTestBase, and assertions read stub.state directly rather than the UI alone.
 */
package com.galrira.bakerymaster

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.SemanticsMatcher
import bakerystub.Attendance
import bakerystub.Expense
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Test

class StaffTest : AppTestBase() {
    /**
     * The year-month prefix of the stub's today string. Seeded rows land in the current month, and
     * the same value feeds YearMonth.parse for the proration below.
     */
    private val month get() = stub.todayStr().take(7)

    /** Clicks a control inside the staff card that shows [name]. */
    private fun inCard(name: String, control: SemanticsMatcher) {
        // Scrolls first so the card is composed. filterToOne then needs exactly one child of the
        // name's parent to match, so the control must sit beside the name text in the same card,
        // and a second match there fails the test.
        scrollTo(hasText(name))
        compose.onNodeWithText(name).onParent().onChildren().filterToOne(control).performScrollTo().performClick()
    }

    @Test
    fun dailyWageDaysAndAdvanceGiveEarnedAndBalanceInListAndStatement() {
        // For staff 52 this gives 3 present days, 1 half day and 1 absent day, which the statement
        // later shows as 3.5 days worked, 1 half day and 1 absent.
        listOf("01" to "present", "02" to "present", "03" to "present", "04" to "half_day", "05" to "absent")
            .forEach { (d, st) -> stub.state.attendance += Attendance(52, "$month-$d", st) }
        // Staff 51 gets a single present day, the one day behind the prorated Earned figure
        // checked below.
        stub.state.attendance += Attendance(51, "$month-01", "present")
        // A current-month advance of 300 for staff 52. The 1750.00 earned minus this 300 gives the
        // 1450.00 expected as Salary Due and Remaining Balance.
        stub.state.expenses += Expense(stub.nextId(), 21, 52, "staff_advance", "Advance", "wages", 300.0, "", "$month-02")
        // Another month's advance is not this month's.
        stub.state.expenses += Expense(stub.nextId(), 21, 52, "staff_advance", "Old advance", "wages", 900.0, "", "2000-01-02")
        launch("admin")
        openTile("Staff")
        // Ravi's monthly 15000 is prorated over the days of the month: one day worked.
        waitForLine("Earned", "₹${"%.2f".format(15000.0 / YearMonth.parse(month).lengthOfMonth())}")
        // Matching both texts on one node targets the card showing 1750.00 (3.5 days at 500 a
        // day), not the other Earned line.
        scrollTo(hasText("Earned") and hasText("₹1750.00"))
        waitForLine("Salary Due", "₹1450.00")
        // The count of 1 proves the 900 advance from another month is left out.
        waitForLine("Advances (1)", "₹300.00")
        inCard("Meena", hasText("Statement"))
        waitForLine("Earned Salary", "₹1750.00")
        waitForLine("Remaining Balance", "₹1450.00")
        waitForLine("Days Worked", "3.5")
        waitForLine("Half Days", "1")
        waitForLine("Absent", "1")
    }

    @Test
    fun staffFormRefusesBlankNameOrNoUnitThenAddsEditsAndDeletes() {
        launch("admin")
        openTile("Staff")
        waitForText("Ravi")
        // A member already removed on the server: its refusal is shown.
        stub.state.staff.removeIf { it.name == "Lata" }
        inCard("Lata", hasContentDescription("Delete staff"))
        clickText("Delete")
        waitForToast("Staff member not found")

        compose.onNodeWithContentDescription("Add Staff").performClick()
        // An empty form is refused for the name first. Once a name is typed, it is refused for the
        // missing unit.
        clickText("Save")
        waitForToast("Enter the staff name")
        type("Name", "Priya")
        clickText("Save")
        waitForToast("Select a unit")
        // Neither refused save added a record.
        assertEquals(4, stub.state.staff.size)
        // Limited to nodes inside the dialog so that only the unit option in the form matches.
        compose.onNode(hasText("T Nagar Branch") and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        compose.onNodeWithText("Daily").performScrollTo().performClick()
        type("Daily Wage", "450")
        clickText("Save")
        compose.waitUntil(20_000) { stub.state.staff.any { it.name == "Priya" } }
        val p = stub.state.staff.single { it.name == "Priya" }
        // Choosing T Nagar Branch stores unit 22 of type shop, and the Daily choice stores the
        // typed wage of 450.
        assertEquals(listOf(22, "shop", "daily", 450.0), listOf(p.unitId, p.unitType, p.salaryType, p.dailyWage))

        inCard("Priya", hasText("Edit"))
        // Cleared first so the saved name is exactly "Priya R" and not text added to the old name.
        compose.onNodeWithText("Name").performTextClearance()
        type("Name", "Priya R")
        clickText("Save")
        // p was taken from stub.state before the edit, so this wait passes only if the edit
        // changes that same object in place.
        compose.waitUntil(20_000) { p.name == "Priya R" }
        inCard("Priya R", hasContentDescription("Delete staff"))
        clickText("Delete")
        // Checked by id, since the name has changed.
        compose.waitUntil(20_000) { stub.state.staff.none { it.id == p.id } }
    }
}
