/*
 * Converts dp to pixels, rounding by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
 * 0.5, which is 5.
 */
package com.garvoza.sdk.devkit.util

import android.content.Context

object UIDisplayHelper {
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
