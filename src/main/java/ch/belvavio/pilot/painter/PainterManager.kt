package ch.belvavio.pilot.painter

import android.app.Application
import android.graphics.Canvas
import android.graphics.PointF
import ch.belvavio.blok.painter.component.TimePainter
import ch.belvavio.pilot.config.theme.CustomTheme
import ch.belvavio.pilot.painter.component.BackgroundPainter
import ch.belvavio.pilot.painter.component.BatteryPainter
import ch.belvavio.pilot.utility.FpsMeter
import ch.belvavio.pilot.utility.Scale

class PainterManager(private val context: Application) {

    private val TAG = javaClass.simpleName
    private val backgroundPainter = BackgroundPainter(context)
    private val batteryPainter = BatteryPainter(context)
    private val timePainter = TimePainter(context)
    /**
     * Only painters in this list receive tick, ambient and theme broadcasts. The background and
     * the battery also take their settings through their own methods below.
     */
    private val paintersList = ArrayList<IPainter>()
    private val fpsMeter = FpsMeter(PointF(Scale.centerX, Scale.centerY))

    init { initPainters() }

    private fun initPainters() {
        paintersList.clear()
        paintersList.add(backgroundPainter)
        paintersList.add(batteryPainter)
        paintersList.add(timePainter)
    }

    fun onDraw(canvas: Canvas) {
        // Save and restore stop any canvas state a painter leaves behind from carrying into the
        // next frame.
        canvas.save()
        // Back to front: the background first, then the battery window and the time, with the
        // fps meter on top.
        backgroundPainter.onDraw(canvas)
        if (batteryPainter.isBatteryDrawn()) batteryPainter.onDraw(canvas)
        timePainter.onDraw(canvas)
        fpsMeter.onDraw(canvas)
        canvas.restore()
    }

    fun onTimeTick() {
        for (painter in paintersList) {
            painter.onTimeTick()
        }
    }

    fun onAmbientModeChanged(inAmbientMode: Boolean) {
        for (painter in paintersList) {
            painter.onAmbientChanged(inAmbientMode)
        }
    }

    fun onThemeUpdated(newTheme: CustomTheme) {
        for (painter in paintersList) {
            painter.onThemeUpdated(newTheme)
        }
    }

    fun onSecondMovementUpdated() {
        timePainter.updateSecondMovement()
    }

    /**
     * The minimal ambient setting changes the background and whether the battery shows in ambient.
     */
    fun isAmbientModeMinimal(isAmbientModeMinimal: Boolean) {
        backgroundPainter.onAmbientModeSettingChanged(isAmbientModeMinimal)
        batteryPainter.updateAmbientMode()
    }

    fun onBatteryDisplayChanged(shouldShowBattery: Boolean) {
        backgroundPainter.onBatteryDisplayChanged(shouldShowBattery)
        batteryPainter.onBatteryDisplayChanged(shouldShowBattery)
    }

    fun setBatteryLevel(level: Int) {
        batteryPainter.setBatteryLevel(level)
    }

}
