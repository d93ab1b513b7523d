package com.garvoza.sdk.devkit.util

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.support.v4.app.Fragment

/**
 * Picks a phone number from the phone's contacts.
 */
object ContactsHelper {

    class Contact(val name: String?, val phoneNo: String?)

    fun getContacts(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), requestCode)
    }

    /** The contact the pick returned, or null when nothing was picked. */
    fun onHandContacts(activity: Activity, data: Intent?): Contact? {
        val uri = data?.data ?: return null
        activity.contentResolver.query(uri, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null)?.use {
            if (it.moveToFirst()) return Contact(it.getString(0), it.getString(1)?.replace(" ", ""))
        }
        return null
    }
}
