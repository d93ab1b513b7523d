/*
 * Gson model of one order's fee breakdown, with money and mileage values as Double and the time,
 * wait_time, low_speed_time and night_time values as Int. Unlike the response models, it does not
 * extend BaseRes. Keys missing from the JSON leave numeric fields at zero and strings null,
 * because the initialisers run in the no-argument constructor.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName

class OrderFee {
    @SerializedName("id")
    var id: Long = 0
    @SerializedName("order_no")
    var orderNo: String? = null
    @SerializedName("pre_pay")
    var prePay: Double = 0.0
    @SerializedName("coupon_fee")
    var couponFee: Double = 0.0
    @SerializedName("other_fee")
    var otherFee: Double = 0.0
    @SerializedName("total_fee")
    var totalFee: Double = 0.0
    @SerializedName("start_price")
    var startPrice: Double = 0.0
    @SerializedName("night_price")
    var nightPrice: Double = 0.0
    @SerializedName("night_mile")
    var nightMile: Double = 0.0
    @SerializedName("distance_fee")
    var distanceFee: Double = 0.0
    @SerializedName("wait_fee")
    var waitFee: Double = 0.0
    @SerializedName("peak_cost")
    var peakCost: Double = 0.0
    @SerializedName("night_time_price")
    var nightTimePrice: Double = 0.0
    @SerializedName("low_speed_cost")
    var lowSpeedCost: Double = 0.0
    @SerializedName("cross_fee")
    var crossFee: Double = 0.0
    @SerializedName("time_fee")
    var timeFee: Double = 0.0
    @SerializedName("min_cost")
    var minCost: Double = 0.0
    @SerializedName("distance")
    var distance: Double = 0.0
    @SerializedName("time")
    var time: Int = 0
    @SerializedName("wait_time")
    var waitTime: Int = 0
    @SerializedName("low_speed_time")
    var lowSpeedTime: Int = 0
    @SerializedName("night_time")
    var nightTime: Int = 0
    @SerializedName("peak_mile")
    var peakMile: Double = 0.0
    @SerializedName("pay_type")
    var payType: String? = null
    /**
     * Without SerializedName, Gson reads and writes this field under the key rule itself.
     */
    var rule: String? = null
}
