package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// ─── Staff Attendance ────────────────────────────────────────────────────────

data class StaffAttendanceItem(
    @SerializedName("staff_id")       val staffId: Int,
    @SerializedName("staff_name")     val staffName: String,
    @SerializedName("phone")          val phone: String? = null,
    @SerializedName("designation")    val designation: String? = null,
    @SerializedName("unit_id")        val unitId: Int = 0,
    @SerializedName("unit_name")      val unitName: String? = null,
    @SerializedName("unit_type")      val unitType: String = "shop",
    @SerializedName("status")         var status: String = "not_marked",
    @SerializedName("notes")          var notes: String = "",
    @SerializedName("attendance_date") val attendanceDate: String = ""
)
