/*
 * Gson model of a response whose categories array is parsed into Item objects; items stays null
 * when the key is absent.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class DJBusiness: BaseRes(){

    @SerializedName("categories")
    var items: List<Item>? = null

    class Item{

        @SerializedName("business")
        var business: String? = null
        @SerializedName("company_id")
        var companyId: Long = 0
        @SerializedName("id")
        var id: Long = 0
        /**
         * The JSON key name fills textName.
         */
        @SerializedName("name")
        var textName: String? = null
        @SerializedName("seq")
        var seq: Int = 0

    }
}
