/*
 * Counts returned after a bulk item upload; every field defaults to 0, so a key missing from the
 * JSON reads as zero.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class BulkUploadResponse(
    @SerializedName("added_count")
    val addedCount: Int = 0,

    @SerializedName("updated_count")
    val updatedCount: Int = 0,

    @SerializedName("categories_created")
    val categoriesCreated: Int = 0,

    @SerializedName("total_processed")
    val totalProcessed: Int = 0
)
