package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

/**
 * The points an order's driver went through, oldest first.
 */
class Pathway : BaseRes() {
    @SerializedName("points")
    var points: MutableList<Point>? = null

    class Point {
        @SerializedName("lat")
        var lat: Double = 0.0
        @SerializedName("lng")
        var lng: Double = 0.0
    }
}
