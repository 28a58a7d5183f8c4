package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * One staff member's mark for a day; the keys are StaffAttendanceItem's.
 */
data class MarkAttendanceRequest(
    @SerializedName("action") val action: String = "mark",
    @SerializedName("staff_id") val staffId: Int,
    @SerializedName("attendance_date") val attendanceDate: String,
    @SerializedName("status") val status: String,
    @SerializedName("notes") val notes: String = ""
)
