/*
 * Gson response model holding the urgent cancelled orders and a count sent alongside them.
 */
package com.galrira.bakerymaster.data.model

import com.google.gson.annotations.SerializedName

data class UrgentCancellationsResponse(
    @SerializedName("urgent_cancellations") val urgentCancellations: List<CancelledOrderInfo> = emptyList(),
    @SerializedName("count") val count: Int = 0,
)
