/*
 * Draws an analog watch face and keeps it current. The service sets up notification channels and a
 * Firebase topic subscription, then hands the watch an Engine. The Engine registers its battery
 * receiver and data-layer listener in onCreate and removes them in onDestroy. Each surface change
 * sets the shared Scale values and then builds a new PainterManager, so the painters see the new
 * size. Frames come from a 30 ms handler loop while the face is visible and interactive, and from
 * onTimeTick otherwise. Settings arrive as data items carrying an id, which is routed by range to
 * the painters or the wake lock.
 */
package ch.belvavio.pilot

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.support.wearable.watchface.CanvasWatchFaceService
import android.view.SurfaceHolder

import ch.belvavio.pilot.battery.BatteryDataProvider
import ch.belvavio.pilot.complications.COMPLICATION_IDS
import ch.belvavio.pilot.complications.ComplicationLocation
import ch.belvavio.pilot.complications.getComplicationId
import ch.belvavio.pilot.complications.getComplicationLocationBounds
import ch.belvavio.pilot.config.theme.ThemeConstant
import ch.belvavio.pilot.firebase.NotificationHelper
import ch.belvavio.pilot.painter.PainterManager
import ch.belvavio.pilot.utility.PreferencesManager
import ch.belvavio.pilot.utility.Scale
import ch.belvavio.pilot.utility.TimeManager
import ch.belvavio.pilot.utility.WakeLockManager

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.google.firebase.messaging.FirebaseMessaging

/**
 * File-private, so this is visible only within this file.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * 30 ms per frame is about 33 frames per second.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 30

/**
 * Design size of the painters' numbers: a face this wide has a scale factor of 1.
 */
private const val DESIGN_FACE_SIZE = 454f

/**
 * The analog watch face. The watch binds it as a wallpaper service and drives its engine.
 */
class MyWatchFace : CanvasWatchFaceService() {

    override fun onCreate() {
        super.onCreate()
        // The channels are created and the topic is subscribed each time the service is created,
        // before any engine exists; the subscription outcome goes only to
        // SubscriptionCompleteListener.
        NotificationHelper(this).createChannels()
        FirebaseMessaging.getInstance().subscribeToTopic("new_watchface")
            .addOnCompleteListener(SubscriptionCompleteListener)
    }

    /**
     * Each call builds a new Engine; as an inner class it uses this service as its Context for
     * receivers, resources and preferences.
     */
    override fun onCreateEngine(): Engine {
        return Engine()
    }

    /**
     * Owns one face's painters, complication drawables and redraw loop, and listens to the Wear
     * data layer for settings changes.
     */
    inner class Engine : CanvasWatchFaceService.Engine(), DataClient.OnDataChangedListener {
        val TAG: String = MyWatchFace::class.java.simpleName

        /**
         * Null until the first onSurfaceChanged; every callback reaches it through ?., so anything
         * arriving earlier changes nothing but may still invalidate.
         */
        private var painterManager: PainterManager? = null
        private val batteryDataProvider = BatteryDataProvider()
        /**
         * One ComplicationDrawable per id in COMPLICATION_IDS, keyed by that id; their bounds stay
         * unset until onSurfaceChanged places them.
         */
        private val complicationDrawables = COMPLICATION_IDS.associateWith { ComplicationDrawable(this@MyWatchFace) }

        /**
         * Redraws every INTERACTIVE_UPDATE_RATE_MS while the face is visible and interactive.
         */
        private val updateTimeHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Only MSG_UPDATE_TIME is handled; any other message is ignored.
                if (msg.what == MSG_UPDATE_TIME) {
                    invalidate()
                    // The frame is invalidated before this check, so the loop still draws one last
                    // frame after the face turns hidden or ambient, then stops by not
                    // rescheduling.
                    if (shouldTimerBeRunning()) {
                        sendEmptyMessageDelayed(MSG_UPDATE_TIME, INTERACTIVE_UPDATE_RATE_MS.toLong())
                    }
                }
            }
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            // Asks the system for data for every complication slot; the data arrives later through
            // onComplicationDataUpdate.
            setActiveComplications(*COMPLICATION_IDS)
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the system hands the receiver the
            // last battery state at registration rather than waiting for the next change.
            registerReceiver(batteryDataProvider, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            Wearable.getDataClient(this@MyWatchFace).addListener(this)
                .addOnCompleteListener(RegisterDataClientListener(this))
        }

        override fun onDestroy() {
            // Pending redraws are dropped first, so the handler cannot invalidate the engine after
            // it is torn down.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            Wearable.getDataClient(this@MyWatchFace).removeListener(this)
                .addOnCompleteListener(UnregisterDataClientListener(this))
            // Unregistration mirrors the registerReceiver in onCreate and must stay paired with
            // it, or the second call fails.
            unregisterReceiver(batteryDataProvider)
            super.onDestroy()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // The painters read Scale when they are built.
            Scale.centerX = width / 2f
            // The vertical centre comes from the height, while the scale factor below uses only
            // the width.
            Scale.centerY = height / 2f
            // For example, a 454 px wide face gives 454 / 454 = 1, and a 390 px wide face gives
            // about 0.859.
            Scale.scaleFactor = width / DESIGN_FACE_SIZE
            val manager = PainterManager(application)
            // The new manager is given the stored battery and ambient choices. If the surface
            // changes while already ambient, it is also switched to ambient, since it will get no
            // onAmbientModeChanged for that state.
            manager.onBatteryDisplayChanged(isBatteryShown())
            manager.isAmbientModeMinimal(isAmbientMinimalSelected())
            if (isInAmbientMode) manager.onAmbientModeChanged(true)
            painterManager = manager
            // Each location's bounds are computed from the half width and the same scale factor
            // the painters use, so complications move and resize with the face.
            for (location in ComplicationLocation.values()) {
                complicationDrawables.getValue(getComplicationId(location)).bounds =
                    getComplicationLocationBounds(width / 2, Scale.scaleFactor, location)
            }
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            painterManager?.apply {
                // The battery level is read afresh on every frame instead of on broadcast, so the
                // painter always draws the provider's latest value.
                setBatteryLevel(batteryDataProvider.getValue())
                onDraw(canvas)
            }
            val now = TimeManager.getCurrentTime()
            // Complications are drawn after the painters, so they sit on top of the face; the
            // current time lets time-dependent complication text render correctly.
            for (drawable in complicationDrawables.values) drawable.draw(canvas, now)
        }

        override fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData) {
            // Data for an id without a drawable is dropped by the ?. lookup, but the face is still
            // invalidated.
            complicationDrawables[watchFaceComplicationId]?.setComplicationData(data)
            invalidate()
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // While ambient the handler loop is stopped, so this tick, together with the
            // invalidate below, is what keeps the ambient face current.
            painterManager?.onTimeTick()
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            painterManager?.onAmbientModeChanged(inAmbientMode)
            // Entering ambient releases the screen wake lock; leaving it reapplies the stored
            // screen time, which acquires the lock again.
            if (inAmbientMode) wakeLockManager().releaseWakeLock() else applyScreenTime()
            // Runs after super has updated isInAmbientMode, so shouldTimerBeRunning sees the new
            // mode.
            updateTimer()
            invalidate()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            // Hiding the face stops the redraw loop, and showing it restarts the loop if the face
            // is not ambient.
            updateTimer()
        }

        /**
         * Settings sent by ActivityConfig on "/info_path"; the id tells which one changed.
         */
        override fun onDataChanged(dataEvents: DataEventBuffer) {
            for (event in dataEvents) {
                // Deleted items and items on any other path are skipped; a buffer holding several
                // matching items applies each id in turn.
                if (event.type == DataEvent.TYPE_CHANGED && event.dataItem.uri.path == "/info_path") {
                    onSettingChanged(DataMapItem.fromDataItem(event.dataItem).dataMap.getInt("id"))
                }
            }
        }

        /**
         * The branches are tested in order and the first range holding the id wins; an id in no
         * range changes nothing but still redraws. It is internal so tests can call it without the
         * data layer. For example, the tests expect id 19 to fall back to the first theme.
         */
        internal fun onSettingChanged(id: Int) {
            when (id) {
                in ThemeConstant.themeSelectionRange -> painterManager?.onThemeUpdated(ThemeConstant.getCustomTheme(id))
                in ThemeConstant.screenTimeRange -> applyScreenTime()
                in ThemeConstant.secondMovementRange -> painterManager?.onSecondMovementUpdated()
                in ThemeConstant.batteryDisplayed -> painterManager?.onBatteryDisplayChanged(isBatteryShown())
                in ThemeConstant.ambientModeRange -> painterManager?.isAmbientModeMinimal(isAmbientMinimalSelected())
            }
            // The redraw happens whatever the branch, so the frame after a setting change already
            // shows it.
            invalidate()
        }

        private fun isBatteryShown(): Boolean {
            // The preference stores the menu's label text, which is compared with a string
            // resource; when nothing is stored the hidden label is the default, so the battery is
            // hidden.
            return getStoredLabel(R.string.key_selected_battery_displayed, R.string.menu_battery_hidden) ==
                getString(R.string.menu_battery_show)
        }

        private fun isAmbientMinimalSelected(): Boolean {
            // Unlike the battery choice, the default here is the minimal label, so an unset
            // preference means minimal ambient.
            return getStoredLabel(R.string.key_selected_ambient_mode, R.string.menu_ambient_mode_minimal) ==
                getString(R.string.menu_ambient_mode_minimal)
        }

        private fun getStoredLabel(keyRes: Int, defaultRes: Int): String {
            // Both the key and the fallback are string resources, resolved before the lookup.
            return PreferencesManager.getValue(this@MyWatchFace, getString(keyRes), getString(defaultRes))
        }

        private fun applyScreenTime() {
            // The stored screen time defaults to 10 when unset and is handed to the wake lock
            // manager as is.
            wakeLockManager().setWatch(
                PreferencesManager.getValue(this@MyWatchFace, getString(R.string.key_selected_screen_time), 10)
            )
        }

        private fun wakeLockManager(): WakeLockManager {
            // The manager is fetched again on each use, with the service's PowerManager, instead
            // of being kept in a field.
            return WakeLockManager.getInstance(getSystemService(Context.POWER_SERVICE) as PowerManager)
        }

        private fun updateTimer() {
            // Clearing first keeps repeated calls from starting a second, parallel redraw loop.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (shouldTimerBeRunning()) {
                // The first message is sent with no delay, so the face redraws at once when the
                // loop starts.
                updateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }

        private fun shouldTimerBeRunning(): Boolean {
            return isVisible && !isInAmbientMode
        }
    }
}
