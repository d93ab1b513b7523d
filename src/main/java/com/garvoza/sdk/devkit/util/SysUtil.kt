/*
 * Reads device and app build details and opens system screens: this app's settings page, or a
 * phone call whose kind depends on the call permission.
 */
package com.garvoza.sdk.devkit.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

object SysUtil {
    fun getPhoneBrand(): String = Build.BRAND

    fun getPhoneModel(): String = Build.MODEL

    fun getBuildVersion(): String = Build.VERSION.RELEASE

    /**
     * Looks up this app's own package; versionName may be null, hence the nullable return type.
     */
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /**
     * versionCode is deprecated on newer API levels, hence the suppressed warning.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** Opens this app's page of the system settings, where its permissions are granted. */
    fun toSelfSetting(context: Context) {
        // The "package:" URI selects this app's page, not the general settings list.
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
    }

    /** Calls when the app may, else opens the dialer with the number. */
    fun callPhone(activity: Activity, phone: String?) {
        // ACTION_CALL dials at once and needs CALL_PHONE; ACTION_DIAL needs no permission and only
        // fills the number into the dialer.
        val granted = activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
        // A null phone gives a bare "tel:", so the dialer opens with no number.
        activity.startActivity(Intent(if (granted) Intent.ACTION_CALL else Intent.ACTION_DIAL, Uri.parse("tel:" + (phone ?: ""))))
    }
}
