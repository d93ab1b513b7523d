package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName

/**
 * A driver; status 10 is free to take an order.
 */
class Employee {
    @SerializedName("id")
    var id: Long = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("lat")
    var lat: Double = 0.0
    @SerializedName("lng")
    var lng: Double = 0.0
    @SerializedName("status")
    var status: Int = 0
}
