// Part of the backend stand-in (see StubServer.kt): staff endpoints (directory, salary statement, attendance).
package bakerystub

import com.google.gson.JsonObject
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

private val STATUSES = listOf("present", "absent", "half_day", "leave")

private fun StubServer.unitsJson() = state.accounts.filter { it.role == "shop" || it.role == "production" }
    .toJsonArray { JsonObject().apply { addProperty("id", it.id); addProperty("name", it.name); addProperty("role", it.role) } }

/**
 * A staff member's month: days worked (present 1, half day 0.5), earned pay and the staff_advance expenses.
 * Daily wage pays wage x days worked; a monthly salary is prorated: salary / days in the month x days worked.
 */
private class MonthFigures(val logs: List<Attendance>, val advances: List<Expense>, val daysWorked: Double, val earned: Double)

private fun StubServer.monthFigures(s: Staff, month: String): MonthFigures {
    val logs = state.attendance.filter { it.staffId == s.id && it.attendanceDate.startsWith(month) }.sortedBy { it.attendanceDate }
    val advances = state.expenses.filter { it.staffId == s.id && it.expenseType == "staff_advance" && it.expenseDate.startsWith(month) }
    val days = logs.sumOf { when (it.status) { "present" -> 1.0; "half_day" -> 0.5; else -> 0.0 } }
    val earned = if (s.salaryType == "daily") s.dailyWage * days else s.monthlySalary / YearMonth.parse(month).lengthOfMonth() * days
    return MonthFigures(logs, advances, days, earned.money())
}

private fun StubServer.staffOf(id: Int?): Staff = state.staff.firstOrNull { it.id == id } ?: throw ApiError(message = "Staff member not found")

private fun Call.month(s: StubServer) = q("month") ?: s.todayStr().take(7)

fun StubServer.registerStaff() {
    route("staff/manage.php") { c ->
        if (c.isPost) return@route staffWrite(c)
        val month = c.month(this)
        val unitId = if (isAdmin(c.me)) c.qInt("unit_id") else c.me.id
        val list = state.staff.filter { (unitId == null || it.unitId == unitId) && (c.q("unit_type") == null || it.unitType == c.q("unit_type")) }
        ok(JsonObject().apply {
            addProperty("month", month)
            add("units", unitsJson())
            add("staff", list.toJsonArray { s ->
                val f = monthFigures(s, month)
                val unit = account(s.unitId)
                json(s).apply {
                    addProperty("business_id", state.business.id)
                    addProperty("unit_name", unit?.name)
                    addProperty("unit_role", unit?.role)
                    addProperty("today_attendance", state.attendance.firstOrNull { it.staffId == s.id && it.attendanceDate == todayStr() }?.status ?: "not_marked")
                    addProperty("days_worked", f.daysWorked)
                    addProperty("monthly_advances_total", f.advances.sumOf { it.amount }.money())
                    addProperty("advances_count", f.advances.size)
                    addProperty("calculated_salary", f.earned)
                    addProperty("remaining_salary", (f.earned - f.advances.sumOf { it.amount }).money())
                }
            })
        })
    }
    route("staff/salary_statement.php") { c ->
        val s = staffOf(c.qInt("staff_id"))
        expect(isAdmin(c.me) || s.unitId == c.me.id, "Staff member not found")
        val month = c.month(this)
        val f = monthFigures(s, month)
        val unit = account(s.unitId)
        val advTotal = f.advances.sumOf { it.amount }
        ok(JsonObject().apply {
            addProperty("staff_id", s.id); addProperty("staff_name", s.name); addProperty("phone", s.phone)
            addProperty("designation", s.designation); addProperty("unit_id", s.unitId); addProperty("unit_name", unit?.name)
            addProperty("unit_type", s.unitType); addProperty("salary_type", s.salaryType)
            addProperty("base_salary", s.monthlySalary); addProperty("daily_wage", s.dailyWage)
            addProperty("month", month)
            addProperty("month_label", YearMonth.parse(month).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)))
            addProperty("days_worked", f.daysWorked)
            addProperty("full_days", f.logs.count { it.status == "present" })
            addProperty("half_days", f.logs.count { it.status == "half_day" })
            addProperty("absent_days", f.logs.count { it.status == "absent" })
            addProperty("leave_days", f.logs.count { it.status == "leave" })
            addProperty("earned_salary", f.earned)
            addProperty("total_advances", advTotal.money())
            addProperty("remaining_balance", (f.earned - advTotal).money())
            addProperty("advances_count", f.advances.size)
            add("advances", f.advances.toJsonArray { json(it).apply { addProperty("shop_name", account(it.shopId)?.name) } })
            add("attendance_logs", f.logs.toJsonArray { json(it).apply { remove("staff_id") } })
        })
    }
    route("staff/attendance.php") { c ->
        val admin = isAdmin(c.me)
        if (c.isPost) {
            val ids = if (c.str("action") == "mark_bulk") c.ints("staff_ids") else listOfNotNull(c.int("staff_id"))
            val status = c.str("status")
            expect(status in STATUSES, "Unknown attendance status")
            expect(ids.isNotEmpty(), "No staff selected")
            val date = c.str("attendance_date") ?: todayStr()
            ids.forEach { id -> expect(staffOf(id).let { admin || it.unitId == c.me.id }, "Staff member not found") }
            ids.forEach { id ->
                val rec = state.attendance.firstOrNull { it.staffId == id && it.attendanceDate == date }
                    ?: Attendance(id, date).also { state.attendance += it }
                rec.status = status!!
                rec.notes = c.str("notes").orEmpty()
            }
            return@route ok(mapOf("marked" to ids.size), "Attendance saved")
        }
        val date = c.q("date") ?: todayStr()
        val unitId = if (admin) c.qInt("unit_id") ?: shops().first().id else c.me.id
        val unit = account(unitId)
        val items = state.staff.filter { it.unitId == unitId && it.status == "active" }.map { s ->
            val rec = state.attendance.firstOrNull { it.staffId == s.id && it.attendanceDate == date }
            JsonObject().apply {
                addProperty("staff_id", s.id); addProperty("staff_name", s.name); addProperty("phone", s.phone)
                addProperty("designation", s.designation); addProperty("unit_id", s.unitId); addProperty("unit_name", unit?.name)
                addProperty("unit_type", s.unitType); addProperty("status", rec?.status ?: "not_marked")
                addProperty("notes", rec?.notes.orEmpty()); addProperty("attendance_date", date)
            }
        }
        fun count(st: String) = items.count { it.get("status").asString == st }
        ok(JsonObject().apply {
            addProperty("date", date); addProperty("unit_id", unitId); addProperty("total_staff", items.size)
            addProperty("present_count", count("present")); addProperty("absent_count", count("absent"))
            addProperty("half_day_count", count("half_day")); addProperty("leave_count", count("leave"))
            addProperty("not_marked_count", count("not_marked"))
            add("attendance", items.toJsonArray { it })
            add("units", if (admin) unitsJson() else com.google.gson.JsonArray())
        })
    }
}

private fun StubServer.staffWrite(c: Call): Reply {
    expect(isAdmin(c.me), "Only an admin can manage staff")
    if (c.str("action") == "delete") {
        state.staff.remove(staffOf(c.int("id")))
        return ok(message = "Staff member deleted")
    }
    val name = c.str("name")?.trim().orEmpty()
    expect(name.isNotEmpty(), "Staff name is required")
    val unit = account(c.int("unit_id"))
    expect(unit != null && (unit.role == "shop" || unit.role == "production"), "Select a unit")
    val s = if (c.str("action") == "update") staffOf(c.int("id")) else Staff(nextId()).also { state.staff += it }
    s.name = name; s.phone = c.str("phone").orEmpty(); s.designation = c.str("designation") ?: "Staff"
    s.unitId = unit!!.id; s.unitType = unit.role
    s.salaryType = c.str("salary_type") ?: "monthly"; s.monthlySalary = c.dbl("monthly_salary") ?: 0.0
    s.dailyWage = c.dbl("daily_wage") ?: 0.0; s.joiningDate = c.str("joining_date").orEmpty(); s.status = c.str("status") ?: "active"
    return ok(mapOf("id" to s.id), if (c.str("action") == "update") "Staff member updated" else "Staff member added")
}
