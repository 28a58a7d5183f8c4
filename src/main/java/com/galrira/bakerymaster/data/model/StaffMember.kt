/*
 * Holds one staff record as JSON data: Gson's @SerializedName binds each property to a snake_case
 * key, so the Kotlin names can differ from the wire names. Beside profile and unit fields, it
 * carries today's attendance and the month's pay figures.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson uses it, and
 * a key missing from the JSON keeps its default: for example, status reads as active and
 * todayAttendance as not_marked. calculatedSalary and remainingSalary are stored as given and are
 * not computed here.
 */
data class StaffMember(
    @SerializedName("id")                       val id: Int = 0,
    @SerializedName("business_id")              val businessId: Int = 1,
    @SerializedName("name")                     val name: String = "",
    @SerializedName("phone")                    val phone: String? = null,
    @SerializedName("designation")             val designation: String? = null,
    @SerializedName("unit_type")              val unitType: String = "shop",
    @SerializedName("unit_id")                val unitId: Int = 0,
    @SerializedName("unit_name")              val unitName: String? = null,
    @SerializedName("unit_role")              val unitRole: String? = null,
    @SerializedName("salary_type")              val salaryType: String = "monthly",
    @SerializedName("monthly_salary")           val monthlySalary: Double = 0.0,
    @SerializedName("daily_wage")               val dailyWage: Double = 0.0,
    @SerializedName("joining_date")             val joiningDate: String? = null,
    @SerializedName("status")                   val status: String = "active",
    @SerializedName("today_attendance")         val todayAttendance: String = "not_marked",
    @SerializedName("days_worked")              val daysWorked: Double = 0.0,
    @SerializedName("monthly_advances_total")   val monthlyAdvancesTotal: Double = 0.0,
    @SerializedName("advances_count")           val advancesCount: Int = 0,
    @SerializedName("calculated_salary")        val calculatedSalary: Double = 0.0,
    @SerializedName("remaining_salary")         val remainingSalary: Double = 0.0
)
