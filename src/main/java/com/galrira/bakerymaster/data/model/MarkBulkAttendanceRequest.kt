package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * One status for many staff members on a day.
 */
data class MarkBulkAttendanceRequest(
    @SerializedName("action") val action: String = "mark_bulk",
    @SerializedName("staff_ids") val staffIds: List<Int>,
    @SerializedName("attendance_date") val attendanceDate: String,
    @SerializedName("status") val status: String,
    @SerializedName("notes") val notes: String = ""
)
