/*
 * Shows and edits one day's staff attendance for a single unit. The day and the chosen unit are
 * remembered state that key a LaunchedEffect, so changing either reloads; the refresh button calls
 * the same load. The response supplies the counts, the unit list for admins and one row per staff
 * member. Every write goes through submitWrite, which is given the API call to make and load. Note
 * drafts are kept in a map keyed by staff id and are dropped whenever a load succeeds, so after a
 * reload each field shows the server's saved note again.
 */
package com.galrira.bakerymaster.ui.screens.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galrira.bakerymaster.data.local.SessionManager
import com.galrira.bakerymaster.data.model.MarkAttendanceRequest
import com.galrira.bakerymaster.data.model.MarkBulkAttendanceRequest
import com.galrira.bakerymaster.data.model.StaffAttendanceResponse
import com.galrira.bakerymaster.data.remote.RetrofitClient
import com.galrira.bakerymaster.ui.screens.admin.UnitChips
import com.galrira.bakerymaster.ui.screens.shop.submitWrite
import com.galrira.bakerymaster.ui.theme.AppBackground
import com.galrira.bakerymaster.ui.theme.BrandAmber
import com.galrira.bakerymaster.ui.theme.CardBackground
import com.galrira.bakerymaster.ui.theme.DangerRed
import com.galrira.bakerymaster.ui.theme.SuccessGreen
import com.galrira.bakerymaster.ui.theme.TextMuted
import com.galrira.bakerymaster.ui.theme.TextPrimary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Each pair holds the status key sent to and compared with the server, then the chip label; list
 * order is the chip order. The server's not_marked state has no chip here.
 */
private val STATUSES = listOf("present" to "Present", "absent" to "Absent", "half_day" to "Half Day", "leave" to "Leave")

/** A day's attendance for one unit: the user's own shop or kitchen, or the unit an admin picks. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffAttendanceScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read once from the stored session and lowercased, so "Admin" and "ADMIN" both count. A
    // missing user gives null, which means the non-admin view.
    val role = remember { SessionManager(context).getUser()?.role?.lowercase() }
    val isAdmin = role == "admin" || role == "superadmin"
    // Locale.US keeps the digits ASCII whatever the device language. The same pattern formats the
    // shown date, sends it to the server and parses it back in shiftDay.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    var date by remember { mutableStateOf(dateFormat.format(Date())) }
    // null lets the server pick (an admin's first shop; everyone else's own unit).
    var unitId by remember { mutableStateOf<Int?>(null) }
    var data by remember { mutableStateOf<StaffAttendanceResponse?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Notes typed per staff member, sent with the next mark.
    val notes = remember { mutableStateMapOf<Int, String>() }

    val load: () -> Unit = {
        isLoading = true
        errorMsg = null
        scope.launch {
            try {
                // Non-admins always send null, so the server uses their own unit. An admin sends
                // the picked unit, or null before any chip has been tapped.
                val response = RetrofitClient(context).getApiService().getStaffAttendance(date, if (isAdmin) unitId else null)
                val body = response.body()
                if (response.isSuccessful && body?.success == true) {
                    data = body.data
                    // Drafts are cleared only on success. A failed load keeps both the old data
                    // and anything typed.
                    notes.clear()
                } else errorMsg = body?.message ?: "Failed to load attendance"
            } catch (e: Exception) {
                errorMsg = "Network error: ${e.message}"
            } finally {
                isLoading = false
            }
        }
    }
    LaunchedEffect(date, unitId) { load() }
    // Parses the shown date, moves it by delta days and reformats it. Calendar rolls across month
    // and year ends, so one day back from the first of a month gives the last day of the previous
    // month. The new date re-keys the LaunchedEffect and reloads.
    val shiftDay = { delta: Int ->
        date = dateFormat.format(Calendar.getInstance().apply { time = dateFormat.parse(date)!!; add(Calendar.DAY_OF_MONTH, delta) }.time)
    }

    Scaffold(
        containerColor = AppBackground,
        topBar = {
            TopAppBar(
                title = { Text("Staff Attendance", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") } },
                actions = { IconButton(onClick = load) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = CardBackground)
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 12.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { shiftDay(-1) }) { Icon(Icons.Default.ChevronLeft, contentDescription = "Previous day") }
                Text(date, fontWeight = FontWeight.Bold, color = TextPrimary)
                IconButton(onClick = { shiftDay(1) }) { Icon(Icons.Default.ChevronRight, contentDescription = "Next day") }
            }
            val d = data
            // The selected chip comes from the unitId in the response, not the local one. On an
            // admin's first view, that chip marks the unit the server chose while unitId is still
            // null. Tapping a chip sets unitId, which triggers a reload.
            if (isAdmin) UnitChips(d?.units.orEmpty(), d?.unitId, allLabel = null) { unitId = it }
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            errorMsg?.let { Text(it, color = DangerRed, fontSize = 13.sp) }
            // Until a load succeeds there is nothing below to draw; the date row, chips, progress
            // bar and any error stay visible.
            if (d == null) return@Column
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Five totals from the response: 4 present, 1 absent and 2 not marked show as 4,
                // 1, 0, 0, 2.
                listOf("Present" to d.presentCount, "Absent" to d.absentCount, "Half Day" to d.halfDayCount, "Leave" to d.leaveCount, "Not Marked" to d.notMarkedCount)
                    .forEach { (label, count) ->
                        // Merged so the count and its label read as one figure.
                        Column(Modifier.semantics(mergeDescendants = true) {}, horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("$count", fontWeight = FontWeight.ExtraBold, fontSize = 18.sp, color = TextPrimary)
                            Text(label, fontSize = 11.sp, color = TextMuted)
                        }
                    }
            }
            // Marks every staff member in the current list present for the shown date in one
            // request, with no notes. It is disabled when the list is empty.
            Button(
                onClick = {
                    submitWrite(scope, context, { it.markBulkAttendance(MarkBulkAttendanceRequest(staffIds = d.attendance.map { s -> s.staffId }, attendanceDate = date, status = "present")) }, load)
                },
                enabled = d.attendance.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Mark All Present") }
            if (d.attendance.isEmpty()) Text("No staff in this unit", color = TextMuted)
            d.attendance.forEach { s ->
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = CardBackground)) {
                    Column(Modifier.padding(12.dp)) {
                        Text(s.staffName, fontWeight = FontWeight.Bold, fontSize = 15.sp, color = TextPrimary)
                        // The status is shown with underscores as spaces in upper case, so
                        // half_day reads HALF DAY. Present is green, absent red and not_marked
                        // muted; any other status is amber.
                        Text("${s.designation ?: "Staff"} · ${s.status.replace('_', ' ').uppercase()}", fontSize = 12.sp,
                            color = when (s.status) { "present" -> SuccessGreen; "absent" -> DangerRed; "not_marked" -> TextMuted; else -> BrandAmber })
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // A chip is selected when its key equals the server's status, so a
                            // not_marked row has none selected. Tapping any chip, even the
                            // selected one, sends a new mark.
                            STATUSES.forEach { (status, label) ->
                                FilterChip(selected = s.status == status, label = { Text(label) }, onClick = {
                                    submitWrite(scope, context, {
                                        // The note sent is this staff member's draft if one was
                                        // typed since the last load; otherwise the saved note is
                                        // sent unchanged.
                                        it.markAttendance(MarkAttendanceRequest(staffId = s.staffId, attendanceDate = date, status = status, notes = notes[s.staffId] ?: s.notes))
                                    }, load)
                                })
                            }
                        }
                        // Shows the draft if there is one, otherwise the saved note. The first
                        // keystroke creates the draft entry.
                        OutlinedTextField(notes[s.staffId] ?: s.notes, { notes[s.staffId] = it }, Modifier.fillMaxWidth(), label = { Text("Note") }, singleLine = true)
                    }
                }
            }
        }
    }
}
