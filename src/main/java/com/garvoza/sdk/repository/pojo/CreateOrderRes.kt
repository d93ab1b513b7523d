package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

/**
 * ids of the created orders; with code 2000 the passenger has payOrderTotal unpaid orders.
 */
class CreateOrderRes : BaseRes() {

    @SerializedName("ids")
    var ids: List<Long>? = null

    @SerializedName("pay_order_total")
    var payOrderTotal: Int = 0
}
