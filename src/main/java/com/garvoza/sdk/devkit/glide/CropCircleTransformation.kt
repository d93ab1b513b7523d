/*
 * A Glide transformation that cuts the largest centred square out of a bitmap and paints it as an
 * anti-aliased filled circle.
 */
package com.garvoza.sdk.devkit.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/**
 * Crops a picture to the circle in its middle.
 */
class CropCircleTransformation(context: Context) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = Math.min(toTransform.width, toTransform.height)
        // pool.get may return null when no bitmap of that size is free, so a new square bitmap is
        // created instead.
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The offsets centre the square: for a 300×200 picture, size is 200, so the crop starts at
        // x 50, y 0.
        paint.shader = BitmapShader(
            Bitmap.createBitmap(toTransform, (toTransform.width - size) / 2, (toTransform.height - size) / 2, size, size),
            Shader.TileMode.CLAMP, Shader.TileMode.CLAMP
        )
        // A radius of size/2 around the middle touches all four edges of the square.
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return result
    }

    /**
     * The id is the same for every instance, because the transformation has no settings.
     */
    override fun getId(): String = javaClass.name
}
