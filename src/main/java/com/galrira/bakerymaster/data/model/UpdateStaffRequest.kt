/*
 * Gson request body for updating one staff record. Each property maps to a snake_case JSON key,
 * and action defaults to "update". Only id, name and unitId lack defaults, so every other field
 * may be left out.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Fields the caller leaves out still go into the body with their defaults, such as designation
 * "Staff", salaryType "monthly" and both pay amounts 0.0.
 */
data class UpdateStaffRequest(
    @SerializedName("action") val action: String = "update",
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String = "",
    @SerializedName("designation") val designation: String = "Staff",
    @SerializedName("unit_type") val unitType: String = "shop",
    @SerializedName("unit_id") val unitId: Int,
    @SerializedName("salary_type") val salaryType: String = "monthly",
    @SerializedName("monthly_salary") val monthlySalary: Double = 0.0,
    @SerializedName("daily_wage") val dailyWage: Double = 0.0,
    @SerializedName("joining_date") val joiningDate: String = "",
    @SerializedName("status") val status: String = "active",
)
