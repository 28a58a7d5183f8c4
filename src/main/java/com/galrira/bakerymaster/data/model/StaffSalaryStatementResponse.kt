/*
 * Holds one staff member's salary statement for a single month as Gson maps it from JSON keys. It
 * covers who the person is and which unit they belong to, how they are paid (base salary or daily
 * wage), and attendance split into full, half, absent and leave days. It also holds earned salary,
 * advances taken and the remaining balance, with lists of the individual advances and attendance
 * logs.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only staffId and staffName lack defaults, so code that builds this class directly must pass
 * them, while every other field can be left out.
 */
data class StaffSalaryStatementResponse(
    @SerializedName("staff_id") val staffId: Int,
    @SerializedName("staff_name") val staffName: String,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("designation") val designation: String? = null,
    @SerializedName("unit_id") val unitId: Int = 0,
    @SerializedName("unit_name") val unitName: String? = null,
    @SerializedName("unit_type") val unitType: String = "shop",
    @SerializedName("salary_type") val salaryType: String = "monthly",
    @SerializedName("base_salary") val baseSalary: Double = 0.0,
    @SerializedName("daily_wage") val dailyWage: Double = 0.0,
    @SerializedName("month") val month: String = "",
    @SerializedName("month_label") val monthLabel: String = "",
    @SerializedName("days_worked") val daysWorked: Double = 0.0,
    @SerializedName("full_days") val fullDays: Int = 0,
    @SerializedName("half_days") val halfDays: Int = 0,
    @SerializedName("absent_days") val absentDays: Int = 0,
    @SerializedName("leave_days") val leaveDays: Int = 0,
    @SerializedName("earned_salary") val earnedSalary: Double = 0.0,
    @SerializedName("total_advances") val totalAdvances: Double = 0.0,
    @SerializedName("remaining_balance") val remainingBalance: Double = 0.0,
    @SerializedName("advances_count") val advancesCount: Int = 0,
    @SerializedName("advances") val advances: List<StaffSalaryAdvanceItem> = emptyList(),
    @SerializedName("attendance_logs") val attendanceLogs: List<StaffAttendanceLog> = emptyList()
)
