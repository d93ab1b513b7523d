package com.garvoza.sdk.repository.pojo

import android.graphics.Color
import java.io.Serializable

/**
 * One row of a fee detail.
 */
class FeeItem : Serializable {
    var title: String? = null
    var value: String? = null
    var titleColor: Int = Color.DKGRAY
    var valueColor: Int = Color.DKGRAY
}
