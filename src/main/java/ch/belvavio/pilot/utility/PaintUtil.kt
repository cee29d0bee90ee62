/*
 * Draws text at a chosen spot inside a RectF (centred, or at a left or right corner or edge) and
 * outlines a RectF for layout checks. Each text method sets the caller's Paint text size to the
 * scale argument times the densityScale given at construction. For example, scale 12 with
 * densityScale 2 gives 24 px. Most methods then measure the text with getTextBounds to work out
 * the baseline. The changed textSize stays on the caller's Paint after the call, because
 * Canvas.save/restore covers only the canvas state, not the Paint.
 */
package ch.belvavio.pilot.utility

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

class PaintUtil(private val densityScale: Float) {

    /**
     * Centres text by crop: breakText counts how many leading characters fit the width, and the
     * same count is cut from the middle. For example, length 10 with 6 fitting gives start 2 and
     * draws characters 2 to 7. The baseline is a quarter of the height below the centre.
     */
    fun drawTextInsideRectF(text: String, canvas: Canvas, textBounds: RectF, scale: Float, paint: Paint) {
        canvas.save()

        paint.textSize = scale * densityScale
        paint.textAlign = Paint.Align.CENTER

        val numChar = paint.breakText(text, true, textBounds.width(), null)
        val start = (text.length - numChar) / 2
        canvas.drawText(text, start, start + numChar, textBounds.centerX(), textBounds.centerY() + textBounds.height() / 4f, paint)

        // Alignment is set back to LEFT because the other methods here compute x as if the text
        // starts at x.
        paint.textAlign = Paint.Align.LEFT

        canvas.restore()
    }

    fun drawTextLeftTopInsideRectf(text: String, canvas: Canvas, rect: RectF, scale: Float, paint: Paint, hasPadding: Boolean = true) {
        canvas.save()

        paint.textSize = scale * densityScale

        val textRect = Rect()
        paint.getTextBounds(text, 0, text.length, textRect)

        // The baseline sits one text height below the top, plus a quarter height with padding.
        // With integer maths, height 20 puts it at top + 25.
        canvas.drawText(text, rect.left, rect.top + if (hasPadding) textRect.height() + textRect.height() / 4 else textRect.height(), paint)

        canvas.restore()
    }

    fun drawTextLeftCenterInsideRectf(text: String, canvas: Canvas, rect: RectF, scale: Float, paint: Paint) {
        canvas.save()

        paint.textSize = scale * densityScale

        val textRect = Rect()
        paint.getTextBounds(text, 0, text.length, textRect)

        // The baseline is top + h + (rect height - h) / 2. For example, a 100 px rect with h 20
        // gives top + 60, so the text sits vertically centred.
        canvas.drawText(text, rect.left, rect.top + textRect.height() + (rect.height() - textRect.height()) / 2, paint)

        canvas.restore()

    }

    fun drawTextLeftBottomInsideRectf(text: String, canvas: Canvas, rect: RectF, scale: Float, paint: Paint, hasPadding: Boolean = true) {
        canvas.save()

        paint.textSize = scale * densityScale

        val textRect = Rect()
        paint.getTextBounds(text, 0, text.length, textRect)

        // With padding the baseline rises by a quarter of the text height, so descenders stay
        // nearer the bottom edge.
        canvas.drawText(text, rect.left, rect.bottom - if (hasPadding) textRect.height() / 4 else 0, paint)

        canvas.restore()
    }

    fun drawTextRightTopInsideRectf(text: String, canvas: Canvas, rect: RectF, scale: Float, paint: Paint, hasPadding: Boolean = true) {
        canvas.save()

        paint.textSize = scale * densityScale

        val textRect = Rect()
        paint.getTextBounds(text, 0, text.length, textRect)

        // Right alignment is done by hand: x is right minus the measured text width, while the
        // Paint keeps LEFT alignment.
        canvas.drawText(text, rect.right - textRect.width(), rect.top + if (hasPadding) textRect.height() + textRect.height() / 4 else textRect.height(), paint)

        canvas.restore()
    }

    fun drawTextRightCenterInsideRectf(text: String, canvas: Canvas, rect: RectF, scale: Float, paint: Paint) {
        canvas.save()

        paint.textSize = scale * densityScale

        val textRect = Rect()
        paint.getTextBounds(text, 0, text.length, textRect)

        canvas.drawText(text, rect.right - textRect.width(), rect.top + textRect.height() + (rect.height() - textRect.height()) / 2, paint)

        canvas.restore()
    }

    fun drawTextRightBottomInsideRectf(text: String, canvas: Canvas, rect: RectF, scale: Float, paint: Paint, hasPadding: Boolean = true) {
        canvas.save()

        paint.textSize = scale * densityScale

        val textRect = Rect()
        paint.getTextBounds(text, 0, text.length, textRect)

        canvas.drawText(text, rect.right - textRect.width(), rect.bottom - if (hasPadding) textRect.height() / 4 else 0, paint)

        canvas.restore()
    }

    /**
     * Draws a 2 px red outline of the rect with a new Paint each call. It leaves the caller's
     * Paint untouched.
     */
    fun drawRectF(canvas: Canvas, rect: RectF){
        val myPaint = Paint()
        myPaint.strokeWidth = 2f
        myPaint.style = Paint.Style.STROKE
        myPaint.color = Color.RED
        canvas.drawRect(rect, myPaint)
    }
}
