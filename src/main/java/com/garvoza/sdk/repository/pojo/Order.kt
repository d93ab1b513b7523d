package com.garvoza.sdk.repository.pojo

import android.os.Parcelable
import cn.langwazi.rvhelper.decoration.Sticky
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * An order of either business. Status: below 10 waiting for a driver, 10 accepted, 15 on the
 * way, 20 arrived, 25 driving, 28 waiting on the way, 30 arrived at the destination, 35 paid,
 * 40 cancelled, 45 closed. Times are in seconds.
 */
@Parcelize
class Order(
    @SerializedName("id") var id: Long = 0,
    @SerializedName("business") var business: String? = null,
    @SerializedName("status") var status: Int = 0,
    @SerializedName("status_str") var statusStr: String? = null,
    @SerializedName("type_name") var orderTypeName: String? = null,
    @SerializedName("book_time") var bookTime: Long = 0,
    @SerializedName("book_address") var bookAddress: String? = null,
    @SerializedName("book_lat") var bookLat: Double = 0.0,
    @SerializedName("book_lng") var bookLng: Double = 0.0,
    @SerializedName("destination") var destination: String? = null,
    @SerializedName("des_lat") var destinationLat: Double = 0.0,
    @SerializedName("des_lng") var destinationLng: Double = 0.0,
    @SerializedName("employ_name") var employName: String? = null,
    @SerializedName("employ_avatar") var avatar: String? = null,
    @SerializedName("employ_score") var score: Float = 0F,
    @SerializedName("employ_phone") var phone: String? = null,
    @SerializedName("car_type") var carType: String? = null,
    @SerializedName("car_no") var carNo: String? = null,
    @SerializedName("car_color") var carColor: String? = null,
    @SerializedName("car_brand") var carBrand: String? = null,
    @SerializedName("order_score") var orderScore: Float = 0F,
    @SerializedName("real_fee") var realFee: Double = 0.0,
    @SerializedName("rate_sign") var rateSign: String? = null,
    /** Set by the trips list for running orders. */
    var run: Boolean = false
) : Parcelable, Sticky {

    override fun getGroupTag(): String = if (run) "进行中" else "已完成"
}
