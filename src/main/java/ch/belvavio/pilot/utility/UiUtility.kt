/*
 * Loads drawable resources at their raw pixel size, rescales them by a factor (the constructor's
 * scale by default), tints them, and draws one bitmap over another. Each method returns a new
 * Bitmap and leaves its inputs unchanged.
 */
package ch.belvavio.pilot.utility

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

class UiUtility(private val resources: Resources, private val scale: Float = 1f) {

    fun getScaledBitmapFromRes(resId: Int, scaleFactor: Float = scale): Bitmap {
        val opts = BitmapFactory.Options()
        // Decoding at raw size means the only resizing is scaleFactor, with no screen-density step
        // before it.
        opts.inScaled = false // Turn off density scaling
        val original = BitmapFactory.decodeResource(resources, resId, opts)

        return getScaledBitmap(original, scaleFactor)
    }

    fun getScaledBitmap(bitmap: Bitmap, scaleFactor: Float = scale): Bitmap {
        // toInt truncates, so 101 px at 0.5 becomes 50 px. A result of 0 makes createScaledBitmap
        // throw IllegalArgumentException.
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scaleFactor).toInt(), (bitmap.height * scaleFactor).toInt(), true)
    }

    fun getColoredBitmap(bitmap: Bitmap, color: Int): Bitmap {
        // A mutable copy is needed so a Canvas can draw into it.
        val returnBitmap = bitmap.copy(bitmap.config, true)

        val paint = Paint()
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val canvas = Canvas(returnBitmap)
        // Drawing the copy onto itself through a MULTIPLY filter multiplies each pixel by the
        // colour, which tints the image.
        canvas.drawBitmap(returnBitmap, 0f, 0f, paint)

        return returnBitmap
    }

    @Suppress("unused")
    fun mergeBitmaps(backBitmap: Bitmap, backPaint: Paint?, frontBitmap: Bitmap, frontPaint: Paint?): Bitmap{
        // The result always has the back bitmap's size, so any part of the front bitmap outside it
        // is clipped.
        val mergedBitmap = Bitmap.createBitmap(backBitmap.width, backBitmap.height, backBitmap.config)

        val canvas = Canvas(mergedBitmap)

        // The same offset, worked out from the widths, is used for both x and y. For example, back
        // 100 wide and front 60 wide draws the front at (20, 20).
        val leftPosition = ((backBitmap.width - frontBitmap.width) / 2).toFloat()
        canvas.drawBitmap(backBitmap, 0f, 0f, backPaint)
        canvas.drawBitmap(frontBitmap, leftPosition, leftPosition, frontPaint)

        return mergedBitmap
    }

    fun mergeBitmaps(back: Bitmap, front: Bitmap): Bitmap{
        return mergeBitmaps(back, null, front, null)
    }

    fun mergeBitmaps(back: Bitmap, front: Bitmap, frontPaint: Paint): Bitmap{
        return mergeBitmaps(back, null, front, frontPaint)
    }
}
