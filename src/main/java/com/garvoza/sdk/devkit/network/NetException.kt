package com.garvoza.sdk.devkit.network

/**
 * A response whose code is not 1; [_data] keeps it.
 */
class NetException(val _data: BaseRes?) : RuntimeException(_data?.message)
