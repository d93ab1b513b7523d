package com.garvoza.sdk.repository.event

import com.google.gson.annotations.SerializedName

/**
 * Posted with a driver's new position while he serves an order.
 */
class EventEmployee(val info: Info?) {

    class Info {
        @SerializedName("order_id")
        var orderId: Long = 0
        @SerializedName("lat")
        var lat: Double = 0.0
        @SerializedName("lng")
        var lng: Double = 0.0
        /** The fare so far, while driving to the destination. */
        @SerializedName("total_amount")
        var totalAmount: Double? = null
    }
}
