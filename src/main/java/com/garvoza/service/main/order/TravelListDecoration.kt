/*
 * Draws the sticky group headers for the order list: a light fill across the header, with the
 * order's groupTag at a fixed left offset, vertically centred, in one of two colours chosen by
 * status. Paints and font metrics are set up once in init, so each draw only computes positions.
 */
package com.garvoza.service.main.order

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import cn.langwazi.rvhelper.decoration.StickyDecoration
import com.garvoza.sdk.devkit.util.UIDisplayHelper
import com.garvoza.sdk.repository.pojo.Order

class TravelListDecoration(context: Context, mStickyHeight: Int, mDividerHeight: Int) :
    StickyDecoration<Order>(mStickyHeight, mDividerHeight) {

    private val BG_COLOR = Color.rgb(249, 249, 249)
    private val bgPaint = Paint()
    private val txPaint = TextPaint()
    private val textOffsetX: Int
    private val descent: Float
    private val ascent: Float

    init {
        //背景Paint
        bgPaint.isAntiAlias = true
        bgPaint.style = Paint.Style.FILL

        //字体偏移X
        textOffsetX = UIDisplayHelper.dp2px(context, 22)
        //字体大小
        val textSize = UIDisplayHelper.dp2px(context, 14)
        txPaint.isAntiAlias = true
        txPaint.textSize = textSize.toFloat()
        val fontMetrics = txPaint.getFontMetrics()
        descent = fontMetrics.descent
        ascent = fontMetrics.ascent
    }

    /**
     * Left empty, so nothing is drawn in the divider area here.
     */
    override fun onDrawDivider(
        canvas: Canvas,
        data: Order,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
    }

    override fun onDrawSticky(
        canvas: Canvas,
        data: Order,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
        bgPaint.setColor(BG_COLOR)
        // Centres the text. With top 0, bottom 40, ascent -12 and descent 4, the text is 16 tall,
        // and the spare 24 splits 12 above and 12 below. The baseline then lands at 40 - 12 - 4 =
        // 24.
        val textY = bottom - (bottom - top - (descent - ascent)) / 2 - descent
        val textX = left + textOffsetX

        canvas.drawRect(left, top, right, bottom, bgPaint)
        txPaint.setColor(when (data.status) {
            35, 40, 45 -> Color.parseColor("#999999")
            else -> Color.parseColor("#ffcc00")
        })

        canvas.drawText(data.groupTag, textX, textY, txPaint)
    }
}
