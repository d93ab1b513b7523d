/*
 * Gson shape of the system settings response: the pay channels packed into one string, plus four
 * recharge amounts under "sys".
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class SysInfo : BaseRes() {
    /** Comma-separated pay channels, CHANNEL_APP_ALI, CHANNEL_APP_WECHAT, CHANNEL_APP_UNION. */
    @SerializedName("pay_channel")
    var payChannel: String? = null

    /**
     * Null when the response lacks "sys", so readers check it before reading the amounts.
     */
    @SerializedName("sys")
    var sys: Sys? = null

    /** The money levels offered for a recharge. */
    class Sys {
        @SerializedName("money1")
        var money1: Float = 0F
        @SerializedName("money2")
        var money2: Float = 0F
        @SerializedName("money3")
        var money3: Float = 0F
        @SerializedName("money4")
        var money4: Float = 0F
    }
}
