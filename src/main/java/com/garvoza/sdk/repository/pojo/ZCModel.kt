package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName

/**
 * A car model of a business type; fee names the fee rules priced for it.
 */
class ZCModel {
    @SerializedName("name")
    var carName: String? = null
    @SerializedName("pic")
    var pic: String? = null
    @SerializedName("fee")
    var fee: Fee? = null

    class Fee {
        @SerializedName("type_id")
        var businessId: Long = 0
        @SerializedName("model_id")
        var vehicleModelId: Long = 0
    }
}
