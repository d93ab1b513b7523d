package com.garvoza.service.zhuanche.transformer

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Side pages shrink to 85% and fade to 60%; the centre page stays full size.
 */
class ScaleInTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // The pager counts its left padding into position; the centre page should be at 0.
        val pos = position - ((page.parent as? View)?.paddingLeft ?: 0) / Math.max(page.width, 1).toFloat()
        val near = 1 - Math.min(1f, Math.abs(pos))
        val scale = 0.85f + 0.15f * near
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 0.6f + 0.4f * near
    }
}
