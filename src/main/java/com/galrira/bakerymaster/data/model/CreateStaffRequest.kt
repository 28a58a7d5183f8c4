/*
 * Holds the fields for creating a staff record. Gson writes each property to JSON under its
 * annotated key.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only name and unitId have no default. monthlySalary and dailyWage both start at 0.0 whatever
 * salaryType holds, so each must be set explicitly.
 */
data class CreateStaffRequest(
    @SerializedName("action")          val action: String = "create",
    @SerializedName("name")            val name: String,
    @SerializedName("phone")           val phone: String = "",
    @SerializedName("designation")     val designation: String = "Staff",
    @SerializedName("unit_type")       val unitType: String = "shop",
    @SerializedName("unit_id")         val unitId: Int,
    @SerializedName("salary_type")     val salaryType: String = "monthly",
    @SerializedName("monthly_salary")  val monthlySalary: Double = 0.0,
    @SerializedName("daily_wage")      val dailyWage: Double = 0.0,
    @SerializedName("joining_date")    val joiningDate: String = "",
    @SerializedName("status")          val status: String = "active"
)
