package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// ─── Staff Attendance Summary ─────────────────────────────────────────────────

data class StaffAttendanceResponse(
    @SerializedName("date")              val date: String = "",
    @SerializedName("unit_id")           val unitId: Int = 0,
    @SerializedName("total_staff")       val totalStaff: Int = 0,
    @SerializedName("present_count")     val presentCount: Int = 0,
    @SerializedName("absent_count")      val absentCount: Int = 0,
    @SerializedName("half_day_count")    val halfDayCount: Int = 0,
    @SerializedName("leave_count")       val leaveCount: Int = 0,
    @SerializedName("not_marked_count")  val notMarkedCount: Int = 0,
    @SerializedName("attendance")        val attendance: List<StaffAttendanceItem> = emptyList(),
    @SerializedName("units")             val units: List<ShopBranchItem> = emptyList()
)
