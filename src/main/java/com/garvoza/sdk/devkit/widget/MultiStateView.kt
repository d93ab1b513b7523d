/*
 * A frame that shows either its own children or one built-in status text in their place. The
 * viewState setter switches visibility and sets the text for the new state. setStatus maps status
 * codes onto states, and a tap on the text reports the current state's code to the listener.
 */
package com.garvoza.sdk.devkit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Shows its content, or in its place a loading, error or empty text; a tap on that text calls the
 * state listener with the status (10002 loading, 10003 empty, 10004 error).
 */
class MultiStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        const val VIEW_STATE_CONTENT = 0
        const val VIEW_STATE_LOADING = 1
        const val VIEW_STATE_ERROR = 2
        const val VIEW_STATE_EMPTY = 3
        /**
         * STATUS and TEXTS are indexed by the state constants, so ERROR (2) maps to 10004 and
         * EMPTY (3) to 10003.
         */
        private val STATUS = intArrayOf(10001, 10002, 10004, 10003)
        private val TEXTS = arrayOf("", "加载中…", "加载失败，点击重试", "暂无数据")
    }

    private val stateText = TextView(context).apply {
        gravity = Gravity.CENTER
        visibility = View.GONE
    }
    private var listener: ((status: Int, view: View) -> Unit)? = null

    init {
        addView(stateText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The text is visible only outside the content state, so a tap reports loading, error or
        // empty; in the error state the listener gets 10004.
        stateText.setOnClickListener { listener?.invoke(STATUS[viewState], it) }
    }

    var viewState: Int = VIEW_STATE_CONTENT
        set(value) {
            field = value
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // The text is shown exactly when the state is not content, and every other child
                // exactly when it is: in LOADING the text is VISIBLE and the children are GONE.
                child.visibility = if ((child === stateText) == (value == VIEW_STATE_CONTENT)) View.GONE else View.VISIBLE
            }
            stateText.text = TEXTS[value]
        }

    /** 10001 content, 10002 loading, 10003 empty, 10004 error. */
    fun setStatus(status: Int) {
        // indexOf returns -1 for an unknown code, which coerceAtLeast turns into the content
        // state; 10004 gives index 2, the error state.
        viewState = STATUS.indexOf(status).coerceAtLeast(VIEW_STATE_CONTENT)
    }

    fun setOnClickStateListener(listener: (status: Int, view: View) -> Unit) {
        this.listener = listener
    }
}
