/*
 * Formats epoch milliseconds with the given pattern in the Chinese locale, using a new formatter
 * on each call.
 */
package com.garvoza.sdk.devkit.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtil {
    fun dateFormat(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINESE).format(Date(millis))
}
