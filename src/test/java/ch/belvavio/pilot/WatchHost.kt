package ch.belvavio.pilot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Icon
import android.os.Looper
import android.support.wearable.complications.ComplicationData
import android.view.View

import ch.belvavio.pilot.complications.LEFT_COMPLICATION_ID
import ch.belvavio.pilot.config.ActivityConfig

import com.google.firebase.FirebaseApp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File

/**
 * The start: plays the watch's host under Robolectric. It binds MyWatchFace, gives its engine a
 * 454 x 454 screen, hands it data for its left complication, saves an interactive and an ambient
 * frame, opens ActivityConfig as the face's configuration action would, and saves its screen too.
 * Not run by the plain test command: `mvn test -Dtest=WatchHost`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchHost {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(app)
        val screen = BitmapSurfaceHolder(454, 454)
        val engine = Robolectric.setupService(MyWatchFace::class.java).onCreateEngine()
        engine.onCreate(screen)
        engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, 454, 454)
        engine.onVisibilityChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        val clock = Icon.createWithResource(app, R.drawable.ic_access_time)
        engine.onComplicationDataUpdate(LEFT_COMPLICATION_ID, ComplicationData(ComplicationData.TYPE_ICON, clock))
        save(screen.bitmap, "face_interactive.png")

        engine.onAmbientModeChanged(true)
        save(screen.bitmap, "face_ambient.png")
        engine.onDestroy()

        val config = Robolectric.buildActivity(ActivityConfig::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val content = config.window.decorView
        content.measure(
            View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY)
        )
        content.layout(0, 0, 454, 454)
        val settings = Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888)
        content.draw(Canvas(settings))
        save(settings, "settings.png")
    }

    private fun save(bitmap: Bitmap, name: String) {
        val file = File("target", name).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }
}
