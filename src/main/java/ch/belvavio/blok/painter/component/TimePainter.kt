/*
 * Draws the watch hands onto a canvas, turning each hand bitmap about the face centre
 * (Scale.centerX, Scale.centerY) by an angle taken from mCalendar. Construction loads the shadow
 * and ambient bitmaps, which do not depend on the theme, then the themed hand bitmaps, then reads
 * the second-hand movement preference. Ambient mode draws only the ambient hour and minute hands.
 * Normal mode draws all shadows first so that the hands cover them, then the hour, minute and
 * second hands. A theme change reloads only the themed bitmaps and the shadow alpha, and
 * updateSecondMovement must be called again whenever the movement preference changes.
 */
package ch.belvavio.blok.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint

import ch.belvavio.pilot.R
import ch.belvavio.pilot.config.theme.CustomTheme
import ch.belvavio.pilot.painter.IPainter
import ch.belvavio.pilot.utility.PreferencesManager
import ch.belvavio.pilot.utility.Scale

import java.util.Calendar

/**
 * This class is an implementation of [IPainter]. It is purely responsible
 * for drawing watch hands onto a passed [Canvas].
 */
class TimePainter(context: Context) : IPainter(context) {

    /*** PRIVATE MEMBERS */
    private val TAG = javaClass.simpleName

    /**
     * Shadows are pushed down by this amount times Scale.scaleFactor.
     */
    private val shadowVerticalOffset = 5f

    /**
     * Starts at 0, so shadows shift only vertically unless this is changed.
     */
    private var shadowHorizontalOffset: Float = 0f

    private lateinit var mHourHandShadow: Bitmap
    private lateinit var mMinuteHandShadow: Bitmap
    private lateinit var mSecondHandShadow: Bitmap

    private lateinit var mHourHand: Bitmap
    private lateinit var mMinuteHand: Bitmap
    private lateinit var mSecondHand: Bitmap

    private lateinit var mHourHandAmbient: Bitmap
    private lateinit var mMinuteHandAmbient: Bitmap

    /**
     * One Matrix is shared by all three shadow draws, and each draw resets it first.
     */
    private var matrix: Matrix = Matrix()

    /** A Paint for the clock hands */
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
    }
    /** A Paint for the clock shadow */
    private var mShadowsPaint: Paint
    /**
     * Set by updateSecondMovement to 1, 5 or 100 and never 0, because getSecondRotation divides by
     * it.
     */
    private var mTicksPerSecond = 1

    /**
     * Every lateinit bitmap is loaded here, before any draw call, since reading one unset would
     * throw.
     */
    init {
        mShadowsPaint = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            isFilterBitmap = true
            alpha = currentTheme.shadowPaintAlpha
        }

        setFixedHands()

        setHandsBitmaps()

        updateSecondMovement()

    }

    /*** OVERRIDDEN FUNCTIONS */

    override fun drawAmbient(canvas: Canvas) {
        drawHourHand(canvas, mHourHandAmbient)
        drawMinuteHand(canvas, mMinuteHandAmbient)
    }

    /**
     * Interactive mode draws the shadows, then the hour, minute and second hands.
     */
    override fun drawNormal(canvas: Canvas) {
        drawHandShadows(canvas)
        drawHourHand(canvas, mHourHand)
        drawMinuteHand(canvas, mMinuteHand)
        drawSecondHand(canvas)
    }

    /**
     * setHandsBitmaps reads currentTheme and runs after the super call; the shadow and ambient
     * bitmaps are kept as they are.
     */
    override fun onThemeUpdated(newTheme: CustomTheme) {
        super.onThemeUpdated(newTheme)
        setHandsBitmaps()
        mShadowsPaint.alpha = newTheme.shadowPaintAlpha
    }

    /*** PRIVATE METHODS */

    /** Loads the bitmaps that do not depend on the theme. */
    private fun setFixedHands() {
        // Unlike setHandsBitmaps, these loads pass no Scale.scaleFactor argument.
        mHourHandShadow = mUiUtility.getScaledBitmapFromRes(R.drawable.hourhand_shadow)
        mMinuteHandShadow = mUiUtility.getScaledBitmapFromRes(R.drawable.minutehand_shadow)
        mSecondHandShadow = mUiUtility.getScaledBitmapFromRes(R.drawable.secondhand_shadow)

        mHourHandAmbient = mUiUtility.getScaledBitmapFromRes(R.drawable.hourhand_ambient)
        mMinuteHandAmbient = mUiUtility.getScaledBitmapFromRes(R.drawable.minutehand_ambient)
    }

    private fun setHandsBitmaps() {
        mHourHand = mUiUtility.getScaledBitmapFromRes(currentTheme.hourHandResId, Scale.scaleFactor)
        mMinuteHand = mUiUtility.getScaledBitmapFromRes(currentTheme.minuteHandResId, Scale.scaleFactor)
        mSecondHand = mUiUtility.getScaledBitmapFromRes(currentTheme.secondHandResId, Scale.scaleFactor)
    }

    /**
     * The hour angle is 30° per hour plus 0.5° per minute, so 3:30 gives 90 + 15 = 105°;
     * Calendar.HOUR runs 0–11, so 12 o'clock is 0°.
     */
    private fun drawHandShadows(canvas: Canvas) {

        // Hour (/ 2 because it takes two minutes to move one degree)
        val hoursRotation = (
            mCalendar.get(Calendar.MINUTE) / 2f
            ) + (
            mCalendar.get(Calendar.HOUR) * 30
            )

        // setRotate replaces the whole matrix, and postTranslate applies the offset after the
        // rotation, so each shadow moves straight down on screen whatever the hand's angle.
        matrix.reset()
        matrix.setRotate(hoursRotation, Scale.centerX, Scale.centerY)
        matrix.postTranslate(
            (shadowHorizontalOffset * Scale.scaleFactor),
            (shadowVerticalOffset * Scale.scaleFactor)
        )

        canvas.drawBitmap(mHourHandShadow, matrix, mShadowsPaint)

        // Minute
        val minutesRotation = mCalendar.get(Calendar.MINUTE) * 6f

        matrix.reset()
        matrix.setRotate(minutesRotation, Scale.centerX, Scale.centerY)
        matrix.postTranslate(
            (shadowHorizontalOffset * Scale.scaleFactor),
            (shadowVerticalOffset * Scale.scaleFactor)
        )

        canvas.drawBitmap(mMinuteHandShadow, matrix, mShadowsPaint)

        // Second
        val secondRotation = getSecondRotation(mTicksPerSecond)

        matrix.reset()
        matrix.setRotate(secondRotation, Scale.centerX, Scale.centerY)
        matrix.postTranslate(
            (shadowHorizontalOffset * Scale.scaleFactor),
            (shadowVerticalOffset * Scale.scaleFactor)
        )
        canvas.drawBitmap(mSecondHandShadow, matrix, mShadowsPaint)
    }

    private fun drawHourHand(canvas: Canvas, hand: Bitmap) {

        // Hour (/ 2 because it takes two minutes to move one degree)
        val hoursRotation = (
            mCalendar.get(Calendar.MINUTE) / 2f
            ) + (
            mCalendar.get(Calendar.HOUR) * 30
            )

        // save/restore keeps this rotation from reaching later draws; the bitmap sits at the
        // canvas origin and is turned about the centre.
        canvas.save()
        canvas.rotate(hoursRotation, Scale.centerX, Scale.centerY)
        canvas.drawBitmap(hand, 0f, 0f, paint)
        canvas.restore()
    }

    private fun drawMinuteHand(canvas: Canvas, hand: Bitmap) {

        // Minute
        val minutesRotation = mCalendar.get(Calendar.MINUTE) * 6f

        canvas.save()
        canvas.rotate(minutesRotation, Scale.centerX, Scale.centerY)
        canvas.drawBitmap(hand, 0f, 0f, paint)
        canvas.restore()
    }

    private fun drawSecondHand(canvas: Canvas) {

        // Second
        val secondsRotation = getSecondRotation(mTicksPerSecond)

        canvas.save()
        canvas.rotate(secondsRotation, Scale.centerX, Scale.centerY)
        canvas.drawBitmap(mSecondHand, 0f, 0f, paint)
        canvas.restore()
    }

    /**
     * Returns the second hand angle, snapped down to the last tick
     * for the given number of ticks per second.
     */
    private fun getSecondRotation(ticksPerSecond: Int): Float {
        // Milliseconds into the current minute, from 0 to 59999, as a Float.
        val seconds = mCalendar.get(Calendar.SECOND) * 1000 +
            mCalendar.get(Calendar.MILLISECOND).toFloat()

        // This snaps down to the last tick. With 5 ticks the step is 200 ms, so 12345 becomes
        // 12200, giving 73.2°; with 1 tick it becomes 12000 (72°); with 100 ticks it becomes 12340
        // (74.04°).
        val roundToClosestTick =
            seconds - seconds % (1000f / ticksPerSecond)

        // Dividing by 1000 gives seconds, and each second is 6°.
        return roundToClosestTick / 1000 * 6f
    }


    fun updateSecondMovement() {

        // The preference defaults to the one-second entry, and any value that matches no entry
        // also gives 1.
        mTicksPerSecond = when (
            PreferencesManager.getValue(
                context,
                context.getString(R.string.key_selected_second_movement),
                context.getString(R.string.menu_second_movement_one_sec)
            )
        ) {
            context.getString(R.string.menu_second_movement_one_fifth_sec) -> 5
            // The fluid setting uses 100 ticks, which moves the hand in 10 ms steps.
            context.getString(R.string.menu_second_movement_fluid) -> 100
            else -> 1
        }
    }
}
