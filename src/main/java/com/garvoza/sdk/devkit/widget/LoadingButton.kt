package com.garvoza.sdk.devkit.widget

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * A button that is disabled and says so while its request runs.
 */
class LoadingButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    private var idleText: CharSequence? = null

    /** 1 loading, 2 idle. */
    fun setStatus(status: Int) {
        if (status == 1) {
            if (isEnabled) idleText = text
            isEnabled = false
            text = "请稍候…"
        } else if (!isEnabled) {
            isEnabled = true
            text = idleText
        }
    }
}
