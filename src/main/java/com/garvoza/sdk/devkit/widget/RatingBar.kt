package com.garvoza.sdk.devkit.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Five stars showing a mark, not to be changed by touch.
 */
class RatingBar(context: Context, attrs: AttributeSet?) : android.widget.RatingBar(context, attrs, android.R.attr.ratingBarStyleSmall) {

    init {
        numStars = 5
        setIsIndicator(true)
    }

    fun setMark(mark: Float) {
        rating = mark
    }
}
