/*
 * Base for the watch-face painters: it holds the scale, center, calendar, theme and the visibility
 * and ambient flags that subclasses read while drawing. onDraw refreshes the calendar from
 * TimeManager on every call, then draws nothing while hidden and otherwise routes to drawAmbient
 * or drawNormal by the ambient flag. onVisibilityChanged, onAmbientChanged and onThemeUpdated only
 * store their argument, so subclasses that override them must call super to keep these flags and
 * the theme current.
 */
package ch.belvavio.pilot.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import ch.belvavio.pilot.R
import ch.belvavio.pilot.config.theme.CustomTheme
import ch.belvavio.pilot.config.theme.ThemeConstant
import ch.belvavio.pilot.utility.PreferencesManager
import ch.belvavio.pilot.utility.Scale
import ch.belvavio.pilot.utility.TimeManager
import ch.belvavio.pilot.utility.UiUtility
import java.util.Calendar

/**
 * Shared variables across our painter
 */
abstract class IPainter(val context: Context) {

    protected val mScale = Scale.scaleFactor

    protected var mAmbient: Boolean = false
    protected val mcx: Float = Scale.centerX
    protected val mcy: Float = Scale.centerY
    protected val mUiUtility: UiUtility = UiUtility(context.resources, mScale)
    private var mNow = 0L
    protected val debugPaint: Paint = Paint().apply { color = Color.RED }
    protected var mIsVisible = true
    protected val mCalendar: Calendar = Calendar.getInstance()
    /**
     * Read once at construction from preferences, with "3" as the fallback when unset; toInt
     * throws if the stored value is not numeric. Later changes arrive only through onThemeUpdated.
     */
    protected var currentTheme = ThemeConstant.getCustomTheme(
        PreferencesManager.getValue(
            context,
            context.getString(R.string.key_theme_id),
            "3"
        ).toInt()
    )

    open fun onVisibilityChanged(mVisible: Boolean) {
        this.mIsVisible = mVisible
    }

    /**
     * Draw the Ambient Mode.
     */
    protected abstract fun drawAmbient(canvas: Canvas)
    /**
     * Draw the Interactive Mode.
     */
    protected abstract fun drawNormal(canvas: Canvas)

    open fun onAmbientChanged(isAmbient: Boolean) {
        this.mAmbient = isAmbient
    }

    open fun onDraw(canvas: Canvas) {
        mNow = TimeManager.getCurrentTime()
        mCalendar.timeInMillis = mNow
        if (mIsVisible) {
            if (mAmbient) { drawAmbient(canvas) } else { drawNormal(canvas) }
        }
    }

    open fun onTimeTick() {}

    open fun onThemeUpdated(newTheme: CustomTheme) {
        currentTheme = newTheme
    }

    fun isPremium() : Boolean {
        return PreferencesManager.getValue(context, context.getString(R.string.key_premium), "0") == "1"
    }

}
