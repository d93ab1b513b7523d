/*
 * Gson shape of a single-order response: the order and its fee, each null when absent.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class OrderRes : BaseRes() {
    @SerializedName("order")
    var order: Order? = null
    @SerializedName("order_fee")
    var orderFee: OrderFee? = null
}
