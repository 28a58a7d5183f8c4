/*
 * Holds one dated attendance entry that Gson reads from JSON.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

/**
 * Status is an unchecked string, and notes may be null.
 */
data class StaffAttendanceLog(
    @SerializedName("attendance_date") val attendanceDate: String,
    @SerializedName("status")          val status: String,
    @SerializedName("notes")           val notes: String? = null
)
