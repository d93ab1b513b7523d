package com.garvoza.sdk.devkit.lbs

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A place: its position and its name.
 */
@Parcelize
class XLocation(var latitude: Double = 0.0, var longitude: Double = 0.0, var adrName: String? = null) : Parcelable
