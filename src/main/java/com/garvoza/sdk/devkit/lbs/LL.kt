package com.garvoza.sdk.devkit.lbs

/**
 * A latitude and longitude.
 */
class LL(val latitude: Double, val longitude: Double)
