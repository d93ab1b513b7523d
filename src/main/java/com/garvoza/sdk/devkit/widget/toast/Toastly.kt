package com.garvoza.sdk.devkit.widget.toast

import android.widget.Toast
import com.garvoza.sdk.devkit.XAPP

object Toastly {
    /** Tells the user of an error. */
    fun e(message: String?) {
        Toast.makeText(XAPP.instance().ctx(), message, Toast.LENGTH_SHORT).show()
    }
}
