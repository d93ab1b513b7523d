/*
 * Gson model of a trip listing split into running and finished orders, each list with its own
 * total count.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class TravelList: BaseRes(){

    @SerializedName("runOrders")
    var runOrders: List<Order>? = null

    @SerializedName("runTotal")
    var runTotal: Int = 0

    /**
     * Gson matches this key exactly as spelled, finnishTotal.
     */
    @SerializedName("finnishTotal")
    var finishTotal: Int = 0

    @SerializedName("finishOrders")
    var finishOrders: List<Order>? = null

}
