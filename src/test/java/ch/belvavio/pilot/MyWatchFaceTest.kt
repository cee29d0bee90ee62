/*
 * Robolectric tests that run the real MyWatchFace engine on a BitmapSurfaceHolder and check pixels
 * of the frame it leaves behind. startFace repeats the host's order of calls and then idles the
 * main looper, and stopFace destroys the engine after each test. Settings reach the face through
 * DataSender and the data layer, the same path the configuration uses, or directly through
 * onSettingChanged. Preferences are written as the face reads them, and the wake lock is read from
 * WakeLockManager by reflection.
 */
package ch.belvavio.pilot

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Icon
import android.os.Looper
import android.os.PowerManager
import android.support.wearable.complications.ComplicationData

import ch.belvavio.blok.painter.component.TimePainter
import ch.belvavio.pilot.complications.BOTTOM_COMPLICATION_ID
import ch.belvavio.pilot.complications.ComplicationLocation
import ch.belvavio.pilot.complications.LEFT_COMPLICATION_ID
import ch.belvavio.pilot.complications.RIGHT_COMPLICATION_ID
import ch.belvavio.pilot.complications.getComplicationLocationBounds
import ch.belvavio.pilot.painter.PainterManager
import ch.belvavio.pilot.painter.component.BatteryPainter
import ch.belvavio.pilot.utility.DataSender
import ch.belvavio.pilot.utility.PaintUtil
import ch.belvavio.pilot.utility.PreferencesManager
import ch.belvavio.pilot.utility.Scale
import ch.belvavio.pilot.utility.WakeLockManager

import com.google.android.gms.wearable.DataMap
import com.google.firebase.FirebaseApp

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.time.Duration
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.sin

/**
 * Native graphics mode makes Canvas calls paint real pixels into the bitmap, which every getPixel
 * check here depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyWatchFaceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A 454 x 454 screen matches the design size, so the scale factor is 1 and the centre is 227.
     */
    private val holder = BitmapSurfaceHolder(454, 454)
    private var engine: MyWatchFace.Engine? = null

    private fun startFace(): MyWatchFace.Engine {
        // The service's onCreate calls FirebaseMessaging, so Firebase must be initialised before
        // it runs; clearing first lets each test initialise it again.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        val face = Robolectric.setupService(MyWatchFace::class.java)
        return face.onCreateEngine().also {
            engine = it
            // Same order as a host: onCreate registers listeners, onSurfaceChanged builds the
            // painters, and visibility starts the redraw loop, whose first message the idle runs
            // to draw the first frame.
            it.onCreate(holder)
            it.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 454, 454)
            it.onVisibilityChanged(true)
            idle()
        }
    }

    @After
    fun stopFace() {
        // Runs after each test so the receiver and data listener of one test's engine do not stay
        // registered for the next.
        engine?.onDestroy()
    }

    /**
     * Runs everything queued on the main looper, including the redraw messages and any posted
     * callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Stores the label text of valueRes, the same form the face compares against its menu strings.
     */
    private fun store(keyRes: Int, valueRes: Int) =
        PreferencesManager.setValue(app, app.getString(keyRes), app.getString(valueRes))

    /** Sends a setting to the face as ActivityConfig does, through the data layer. */
    private fun sendSetting(id: Int) {
        // join waits for the data item to be put before idling, so the listener's callback is
        // queued by the time idle runs.
        DataSender("/info_path", DataMap().apply { putInt("id", id) }, app).apply { start(); join() }
        idle()
    }

    private fun pixel(x: Int, y: Int) = holder.bitmap.getPixel(x, y)

    private fun color(res: Int) = app.getColor(res)

    /**
     * Bounds are half-open, so the defaults scan the whole 454 x 454 frame.
     */
    private fun countPixels(color: Int, left: Int = 0, top: Int = 0, right: Int = 454, bottom: Int = 454): Int {
        var count = 0
        for (x in left until right) for (y in top until bottom) if (pixel(x, y) == color) count++
        return count
    }

    /** Runs draw again until the clock's second stays the same through it, and gives that time. */
    private fun withinOneSecond(draw: () -> Unit): Calendar {
        // If the second rolls over while drawing, the frame and the returned time may disagree, so
        // the draw is repeated until both fall in one second.
        while (true) {
            val second = Calendar.getInstance().get(Calendar.SECOND)
            draw()
            val time = Calendar.getInstance()
            if (time.get(Calendar.SECOND) == second) return time
        }
    }

    /** Whether color shows near the point at radius from the centre, at degrees clockwise from 12. */
    private fun showsAt(color: Int, degrees: Float, radius: Int): Boolean {
        // Angles run clockwise from 12 o'clock and screen y grows downward, hence the minus before
        // cos. For example, 90 degrees at radius 100 gives x = 327, y = 227.
        val angle = Math.toRadians(degrees.toDouble())
        val x = (227 + radius * sin(angle)).toInt()
        val y = (227 - radius * cos(angle)).toInt()
        // Looks in a 9 x 9 square around the point, which allows for rounding and anti-aliasing at
        // the hand's edge.
        return countPixels(color, x - 4, y - 4, x + 5, y + 5) > 0
    }

    private fun faceWakeLock(): PowerManager.WakeLock {
        val manager = WakeLockManager.getInstance(app.getSystemService(PowerManager::class.java))
        // The lock is read from the manager's private wakeLock field, the instance getInstance
        // returns for the app's PowerManager.
        val field = WakeLockManager::class.java.getDeclaredField("wakeLock").apply { isAccessible = true }
        return field.get(manager) as PowerManager.WakeLock
    }

    @Test
    fun drawsTheStoredThemeAndRedrawsWhileInteractive() {
        // The theme id is stored as a string before the engine starts, so the first PainterManager
        // already uses theme 4.
        PreferencesManager.setValue(app, app.getString(R.string.key_theme_id), "4")
        startFace()

        assertEquals(227f, Scale.centerX)
        assertEquals(1f, Scale.scaleFactor)
        // The corner at (5, 5) lies outside the dial, so it shows the background colour.
        assertEquals(color(R.color.theme4_background_color), pixel(5, 5))
        // The track, tinted with the hands' colour, and the second hand.
        assertEquals(color(R.color.theme4_hand_color), pixel(20, 227))
        assertTrue(countPixels(Color.parseColor("#FFD54F")) > 0)

        val frames = holder.frames
        // At 30 ms per frame, 300 ms allows about 10 redraws; at least 9 are required to leave
        // room for timing slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(holder.frames >= frames + 9)
    }

    @Test
    fun ambientSwitchesEveryPainterAndBack() {
        val face = startFace()

        // The test treats this as the theme's hand colour, which must vanish in ambient and return
        // afterwards.
        val themedHands = Color.parseColor("#202838")
        face.onAmbientModeChanged(true)
        assertEquals(Color.BLACK, pixel(5, 5))
        assertEquals(Color.parseColor("#9E9E9E"), pixel(15, 227))
        // The ambient hour and minute hands, without the theme's hands or the second hand.
        assertTrue(countPixels(Color.WHITE) > 0)
        assertTrue(countPixels(Color.parseColor("#C8C8C8")) > 0)
        assertEquals(0, countPixels(themedHands))
        assertEquals(0, countPixels(Color.parseColor("#C62828")))
        // No redraw timer in ambient.
        val frames = holder.frames
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // In ambient the handler stops rescheduling, so idling draws no new frames.
        assertEquals(frames, holder.frames)

        face.onAmbientModeChanged(false)
        // With no theme stored, the face returns to theme 3's background once ambient ends.
        val time = withinOneSecond { face.invalidate() }
        assertEquals(color(R.color.theme3_background_color), pixel(5, 5))
        // The theme's hour hand (117 long) and minute hand (177 long), beside the second hand.
        assertTrue(showsAt(themedHands, time.get(Calendar.HOUR) * 30 + time.get(Calendar.MINUTE) / 2f, 90))
        assertTrue(showsAt(themedHands, time.get(Calendar.MINUTE) * 6f, 150))
        assertTrue(countPixels(Color.parseColor("#C62828")) > 0)
    }

    @Test
    fun ambientTrackShowsBatteryOnlyWhenAmbientIsFull() {
        store(R.string.key_selected_battery_displayed, R.string.menu_battery_show)
        val face = startFace()
        face.onAmbientModeChanged(true)
        // The battery is set to show, but ambient defaults to minimal, so the track there stays
        // black.
        assertEquals(Color.BLACK, pixel(22, 227))

        store(R.string.key_selected_ambient_mode, R.string.menu_ambient_mode_full)
        // Only the stored ambient choice changes, so the face shows it only after a setting id
        // makes it re-read the preference.
        sendSetting(60)
        assertEquals(Color.parseColor("#BDBDBD"), pixel(22, 227))
    }

    @Test
    fun batteryWindowShowsTheBroadcastLevel() {
        val face = startFace()
        val window = Color.parseColor("#263238")
        // Before the battery is shown, no pixel has the window's colour.
        assertEquals(0, countPixels(window))

        store(R.string.key_selected_battery_displayed, R.string.menu_battery_show)
        sendSetting(40)
        // The sticky broadcast reaches the face's receiver on idle, and the invalidate draws the
        // new level.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57))
        idle()
        face.invalidate()
        assertTrue(countPixels(window) > 0)
        // The ribbon stands high at 57 %, and the digits are white in the window.
        val ribbon = Color.parseColor("#66BB6A")
        assertTrue(countPixels(ribbon, 300, 230, 330, 266) > 0)
        val white = color(R.color.battery_level_color_white)
        assertTrue(countPixels(white, 340, 215, 440, 275) > 0)
        // The 57 % frame is copied so the digit strip can be compared after the level changes.
        val units57 = holder.bitmap.copy(holder.bitmap.config!!, false)

        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10))
        idle()
        face.invalidate()
        assertEquals(0, countPixels(ribbon, 300, 230, 330, 266))
        // The strip at x 415-439, y 220-269 must differ between level 57 and level 10.
        val unitsChanged = (415 until 440).any { x -> (220 until 270).any { y -> units57.getPixel(x, y) != pixel(x, y) } }
        assertTrue(unitsChanged)
    }

    @Test
    fun settingsSentOnTheDataLayerReachTheFace() {
        startFace()
        // The theme id is stored first, because id 6 makes the face read the stored theme.
        PreferencesManager.setValue(app, app.getString(R.string.key_theme_id), "6")
        sendSetting(6)
        assertEquals(color(R.color.theme6_background_color), pixel(5, 5))
        assertTrue(countPixels(Color.parseColor("#B2FF59")) > 0)
        // The battery window's charge image is theme 6's white one, not theme 3's black one.
        store(R.string.key_selected_battery_displayed, R.string.menu_battery_show)
        sendSetting(40)
        // The thin band at y 282-289 under the window is where the charge image is expected.
        assertTrue(countPixels(Color.WHITE, 300, 282, 340, 290) > 0)
    }

    @Test
    fun screenTimeHoldsTheWakeLockUntilAmbient() {
        val face = startFace()
        face.onAmbientModeChanged(true)
        // Entering ambient releases the wake lock taken when the face started.
        assertFalse(faceWakeLock().isHeld)

        // Unset, the screen stays on for 10 seconds.
        face.onAmbientModeChanged(false)
        assertTrue(faceWakeLock().isHeld)
        // Eleven seconds is past the default of 10, so the lock has run out by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertFalse(faceWakeLock().isHeld)

        // The screen time is stored as an Int, the type the face reads it with.
        PreferencesManager.setValue(app, app.getString(R.string.key_selected_screen_time), 30)
        sendSetting(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        // At 25 seconds a 30 second hold is still running.
        assertTrue(faceWakeLock().isHeld)

        face.onAmbientModeChanged(true)
        assertFalse(faceWakeLock().isHeld)
    }

    @Test
    fun settingIdsDispatchByTheirRange() {
        val face = startFace()
        // Direct calls skip the data layer; id 9 selects theme 9.
        face.onSettingChanged(9)
        assertEquals(color(R.color.theme9_background_color), pixel(5, 5))
        // An id of the theme block without a theme falls back to the first theme.
        face.onSettingChanged(19)
        assertEquals(color(R.color.theme1_background_color), pixel(5, 5))

        val window = Color.parseColor("#263238")
        store(R.string.key_selected_battery_displayed, R.string.menu_battery_show)
        // Id 50 is outside the range that re-reads the battery choice, so the window stays hidden;
        // id 49 is inside it.
        face.onSettingChanged(50)
        assertEquals(0, countPixels(window))
        face.onSettingChanged(49)
        assertTrue(countPixels(window) > 0)

        face.onAmbientModeChanged(true)
        // The screen time is applied without checking ambient, so id 29 takes the lock even while
        // ambient.
        face.onSettingChanged(29)
        assertTrue(faceWakeLock().isHeld)
    }

    @Test
    fun complicationDataShowsInItsBoundsAndOnlyThere() {
        val face = startFace()
        val ids = intArrayOf(LEFT_COMPLICATION_ID, RIGHT_COMPLICATION_ID, BOTTOM_COMPLICATION_ID)
        // The active ids must be exactly these three, in this order.
        assertTrue(face.activeComplicationIds.contentEquals(ids))
        val iconColor = Color.parseColor("#FF00FF")
        val icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(iconColor) }
        val data = ComplicationData(ComplicationData.TYPE_ICON, Icon.createWithBitmap(icon))
        // Only the left slot gets data, an 8 x 8 icon of a single colour.
        face.onComplicationDataUpdate(LEFT_COMPLICATION_ID, data)

        // Outside the left complication, the frame is the painters' own: the right and bottom
        // complications, which have no data, draw nothing.
        val painters = Bitmap.createBitmap(454, 454, Bitmap.Config.ARGB_8888)
        val manager = PainterManager(app)
        // Both frames are drawn inside one second, so their second hands match pixel for pixel.
        withinOneSecond {
            face.invalidate()
            painters.eraseColor(Color.BLACK)
            manager.onDraw(Canvas(painters))
        }
        val left = getComplicationLocationBounds(227, 1f, ComplicationLocation.LEFT)
        // Every pixel of the left bounds must be the icon colour, so the icon fills its bounds
        // completely.
        assertEquals(left.width() * left.height(), countPixels(iconColor, left.left, left.top, left.right, left.bottom))
        for (x in 0 until 454) for (y in 0 until 454) {
            // Outside the left bounds the engine's frame must equal the painters' frame, which
            // shows that the empty complications drew nothing.
            if (!left.contains(x, y)) assertEquals(painters.getPixel(x, y), pixel(x, y))
        }
    }

    @Test
    fun batteryIsDrawnWhenShownUnlessAmbientIsMinimal() {
        val painter = BatteryPainter(app)
        // A new painter does not draw the battery until it is told to show it.
        assertFalse(painter.isBatteryDrawn())
        painter.onBatteryDisplayChanged(true)
        assertTrue(painter.isBatteryDrawn())
        painter.onAmbientChanged(true)
        // The ambient mode defaults to minimal, so going ambient hides the battery.
        assertFalse(painter.isBatteryDrawn())
        store(R.string.key_selected_ambient_mode, R.string.menu_ambient_mode_full)
        // Storing the full label has no effect until the painter re-reads it.
        painter.updateAmbientMode()
        assertTrue(painter.isBatteryDrawn())
    }

    @Test
    fun eachSecondMovementLabelGivesItsTicksPerSecond() {
        val painter = TimePainter(app)
        // The tick rate sits in a private field, read by reflection; its default is 1.
        val ticks = TimePainter::class.java.getDeclaredField("mTicksPerSecond").apply { isAccessible = true }
        assertEquals(1, ticks.get(painter))
        val expected = mapOf(
            R.string.menu_second_movement_one_fifth_sec to 5,
            R.string.menu_second_movement_fluid to 100,
            R.string.menu_second_movement_one_sec to 1
        )
        for ((label, perSecond) in expected) {
            store(R.string.key_selected_second_movement, label)
            // Each label is stored and then re-read, so every entry checks the rate for its own
            // label.
            painter.updateSecondMovement()
            assertEquals(perSecond, ticks.get(painter))
        }
    }

    @Test
    fun leftCentredTextIsSizedForTheDensityLikeTheOtherHelpers() {
        val paint = Paint()
        val canvas = Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888))
        PaintUtil(2f).drawTextLeftCenterInsideRectf("57", canvas, RectF(0f, 0f, 100f, 50f), 10f, paint)
        // The helper is built with 2f and given a size of 10, and the text comes out at 20, the
        // size multiplied by that factor.
        assertEquals(20f, paint.textSize)
    }
}
