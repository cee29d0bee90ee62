package ch.belvavio.pilot.utility

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.SystemClock

/**
 * Counts the frames drawn and shows the frames per second of the last full second at position.
 */
class FpsMeter(private val position: PointF) {

    private val paint = Paint().apply {
        color = Color.RED
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        textSize = 20 * Scale.scaleFactor
    }
    private var frames = 0
    private var secondStart = -1L
    private var fps = 0

    fun onDraw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        if (secondStart < 0) secondStart = now
        frames++
        // A second has passed: the frames counted in it give the rate shown until the next one.
        if (now - secondStart >= 1000) {
            fps = (frames * 1000 / (now - secondStart)).toInt()
            frames = 0
            secondStart = now
        }
        canvas.drawText("$fps fps", position.x, position.y, paint)
    }
}
