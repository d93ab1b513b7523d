package com.garvoza.sdk.devkit.network

import com.google.gson.annotations.SerializedName

/**
 * The frame of every response: code 1 is success, message tells why not.
 */
open class BaseRes {
    @SerializedName("code")
    var code: Int = 0
    @SerializedName("message")
    var message: String? = null
}
