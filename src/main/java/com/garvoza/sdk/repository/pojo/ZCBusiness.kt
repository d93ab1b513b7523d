package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

/**
 * The private-car business types of a company.
 */
class ZCBusiness : BaseRes() {

    @SerializedName("types")
    var items: List<Item>? = null

    class Item {
        @SerializedName("id")
        var typeId: Long = 0
        @SerializedName("name")
        var typeName: String? = null
        /** 1: booked for a later time, chosen with at least minBookTime minutes ahead. */
        @SerializedName("is_book")
        var book: Int = 0
        @SerializedName("min_book_time")
        var minBookTime: Int = 0
        @SerializedName("models")
        var models: List<ZCModel>? = null

        fun isBook() = book
    }
}
