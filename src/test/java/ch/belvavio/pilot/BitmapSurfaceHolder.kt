package ch.belvavio.pilot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Surface
import android.view.SurfaceHolder

/**
 * The watch's screen as the host would hand it to the face's engine: each frame is drawn on a black
 * bitmap, which keeps the last frame.
 */
class BitmapSurfaceHolder(width: Int, height: Int) : SurfaceHolder {
    val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    var frames = 0
        private set

    override fun lockCanvas(): Canvas {
        bitmap.eraseColor(Color.BLACK)
        return Canvas(bitmap)
    }

    override fun lockCanvas(dirty: Rect?): Canvas = lockCanvas()

    override fun unlockCanvasAndPost(canvas: Canvas) {
        frames++
    }

    override fun getSurfaceFrame() = Rect(0, 0, bitmap.width, bitmap.height)

    override fun addCallback(callback: SurfaceHolder.Callback) {}
    override fun removeCallback(callback: SurfaceHolder.Callback) {}
    override fun isCreating() = false
    override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
    override fun getSurface(): Surface? = null
}
