// Stand-in for the maker's utility library com.appdoit.utils (not served): bitmap decoding and rounding.
package com.appdoit.utils.image

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

object XRImageUtils {

    fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap =
        decodeSampled(reqWidth, reqHeight) { BitmapFactory.decodeResource(res, resId, it) }

    /** Decodes the image behind a content or file URI at about width x height (0 keeps full size). */
    fun createBitmapFromUri(context: Context, uri: Uri, width: Int, height: Int): Bitmap =
        decodeSampled(width, height) { options ->
            context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
        }

    /** A circular drawable of the bitmap (square bitmaps give a full circle). */
    fun createRoundedDrawable(context: Context, bitmap: Bitmap): Drawable =
        RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply { isCircular = true }

    /**
     * Reads the size first, then decodes with the largest power-of-two sample size that keeps both
     * sides at least the requested size: 4000x3000 for 400x400 decodes at 1000x750.
     */
    private inline fun decodeSampled(reqWidth: Int, reqHeight: Int, decode: (BitmapFactory.Options) -> Bitmap?): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        decode(options)
        var sampleSize = 1
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2
            }
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        return decode(options)!!
    }
}
