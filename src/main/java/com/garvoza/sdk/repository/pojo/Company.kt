/*
 * Gson shape of a company response: the company's id, short name, phone and position under
 * "company", plus its businesses with name, tag and sequence number.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class Company : BaseRes() {

    @SerializedName("company")
    var info: Info? = null

    @SerializedName("businesses")
    var businessList: List<Item>? = null

    /**
     * Fields have initializers, so Gson can use the no-arg constructor and any key missing from
     * the response keeps its default.
     */
    class Info {
        @SerializedName("id")
        var companyId: Long = 0
        @SerializedName("short_name")
        var companyShortName: String? = null
        @SerializedName("telephone")
        var telephone: String? = null
        @SerializedName("lat")
        var lat: Double = 0.0
        @SerializedName("lng")
        var lng: Double = 0.0
    }

    class Item {
        @SerializedName("name")
        var name: String? = null
        @SerializedName("tag")
        var tagName: String? = null
        @SerializedName("seq")
        var seq: Int = 0
        /** The route of the business's home fragment, set by QueryCompanyMapper. */
        var clazzPath: String? = null
    }
}
