package com.garvoza.sdk.devkit.network

object NetDataUtil {
    /** The response code of a [NetException], -1 for any other error. */
    fun errorCode(e: Throwable?): Int = (e as? NetException)?._data?.code ?: -1

    fun message(e: Throwable?): String = (e as? NetException)?._data?.message ?: "网络错误，请稍后再试"
}
