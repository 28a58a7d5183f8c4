package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

// ─── Staff Directory ──────────────────────────────────────────────────────────

data class StaffDirectoryResponse(
    @SerializedName("staff")          val staff: List<StaffMember> = emptyList(),
    @SerializedName("units")          val units: List<ShopBranchItem> = emptyList(),
    @SerializedName("month")          val month: String = ""
)
