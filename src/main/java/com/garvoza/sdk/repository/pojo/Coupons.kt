package com.garvoza.sdk.repository.pojo

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes
import kotlinx.android.parcel.Parcelize

class Coupons : BaseRes() {

    @SerializedName("coupons")
    var couponList: List<Coupon>? = null

    /**
     * type 1: discount is a rate in percent (85 = 15% off); otherwise deductible is taken off.
     * beginTime and endTime are in seconds.
     */
    @Parcelize
    class Coupon(
        @SerializedName("id") var couponId: Long = 0,
        @SerializedName("type") var type: Int = 0,
        @SerializedName("discount") var discount: Float = 0F,
        @SerializedName("deductible") var deductible: Float = 0F,
        @SerializedName("service_type") var serviceType: String? = null,
        @SerializedName("begin_time") var beginTime: Long = 0,
        @SerializedName("end_time") var endTime: Long = 0
    ) : Parcelable
}
