/*
 * Gson model of a budget response: the budgetFee object, if present, is parsed into Fee alongside
 * the BaseRes fields; otherwise fee stays null.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class Budget(): BaseRes() {

    @SerializedName("budgetFee")
    var fee: Fee? = null

    class Fee{

        @SerializedName("total")
        var total: Float = 0F

        @SerializedName("memo")
        var rule: String? = null

        @SerializedName("startPrice")
        var startPrice: Float = 0F

    }

}
