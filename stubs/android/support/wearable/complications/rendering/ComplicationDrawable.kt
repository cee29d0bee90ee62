/*
 * Stand-in for the Wear support library's complication renderer, ComplicationDrawable, which no
 * registry here serves and which is not rebuilt: a plain Drawable that draws its data's icon into
 * its bounds, or else its short text centred in them, and nothing without data.
 */
package android.support.wearable.complications.rendering

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.wearable.complications.ComplicationData

class ComplicationDrawable(private val context: Context) : Drawable() {

    private var data: ComplicationData? = null
    /** The data's icon, loaded once when the data is set rather than on every frame. */
    private var iconDrawable: Drawable? = null
    private val textPaint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
    }

    fun setComplicationData(complicationData: ComplicationData?) {
        data = complicationData
        iconDrawable = complicationData?.icon?.loadDrawable(context)
    }

    fun draw(canvas: Canvas, currentTimeMillis: Long) {
        val shown = data ?: return
        val icon = iconDrawable
        val text = shown.shortText
        if (icon != null) {
            icon.bounds = bounds
            icon.draw(canvas)
        } else if (text != null) {
            textPaint.textSize = bounds.height() / 3f
            val baseline = bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2
            canvas.drawText(text, 0, text.length, bounds.exactCenterX(), baseline, textPaint)
        }
    }

    override fun draw(canvas: Canvas) = draw(canvas, System.currentTimeMillis())

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
