/*
 * Stand-in for the Wear support library's CanvasWatchFaceService, which no registry here serves.
 * On a watch, the host (Wear OS) binds the service and drives its engine; here the start and the
 * tests play the host's calls: surface size, visibility, time ticks, ambient changes and the data of
 * the complications that the face made active.
 * invalidate() draws at once through onDraw onto the surface holder's canvas, when it gives one.
 */
package android.support.wearable.watchface

import android.graphics.Canvas
import android.graphics.Rect
import android.service.wallpaper.WallpaperService
import android.support.wearable.complications.ComplicationData
import android.view.SurfaceHolder

abstract class CanvasWatchFaceService : WallpaperService() {

    abstract override fun onCreateEngine(): Engine

    open inner class Engine : WallpaperService.Engine() {
        private var surface: SurfaceHolder? = null
        private var visible = false
        private var ambient = false

        /** The complication ids whose data the face asked the host for. */
        var activeComplicationIds = IntArray(0)
            private set

        override fun getSurfaceHolder(): SurfaceHolder = surface ?: super.getSurfaceHolder()

        override fun isVisible(): Boolean = visible

        override fun isInAmbientMode(): Boolean = ambient

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            surface = holder
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            this.visible = visible
        }

        open fun onAmbientModeChanged(inAmbientMode: Boolean) {
            ambient = inAmbientMode
        }

        open fun onTimeTick() {}

        fun setActiveComplications(vararg watchFaceComplicationIds: Int) {
            activeComplicationIds = watchFaceComplicationIds
        }

        open fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData) {}

        open fun onDraw(canvas: Canvas, bounds: Rect) {}

        fun invalidate() {
            val holder = surfaceHolder
            val canvas = holder.lockCanvas() ?: return
            try {
                onDraw(canvas, holder.surfaceFrame)
            } finally {
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }
}
