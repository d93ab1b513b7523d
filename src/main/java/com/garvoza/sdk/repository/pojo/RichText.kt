/*
 * Gson wrapper for a single content string, null when absent.
 */
package com.garvoza.sdk.repository.pojo

import com.google.gson.annotations.SerializedName
import com.garvoza.sdk.devkit.network.BaseRes

class RichText : BaseRes() {
    /** HTML */
    @SerializedName("content")
    var content: String? = null
}
