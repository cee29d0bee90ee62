/*
 * Builds the dial background once as a cached bitmap and draws it at the origin on each frame,
 * with a second cached bitmap for ambient mode. The normal bitmap stacks base, logo and track, and
 * depends on the theme colors and on whether the battery window is shown. The ambient bitmap
 * depends only on the minimal-ambient setting and the battery flag. Each setter rebuilds just the
 * bitmaps its state feeds. The ambient bitmap is assigned only in buildAmbientBackground, so
 * onAmbientModeSettingChanged or onBatteryDisplayChanged must run before the first ambient draw.
 */
package ch.belvavio.pilot.painter.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import ch.belvavio.pilot.R
import ch.belvavio.pilot.config.theme.CustomTheme
import ch.belvavio.pilot.painter.IPainter
import ch.belvavio.pilot.utility.Scale

/**
 * Draw the background image
 */
class BackgroundPainter(context: Context) : IPainter(context) {

    private var mAmbientModeMinimal: Boolean = false
    private lateinit var mBackgroundBitmap: Bitmap
    private lateinit var mBackgroundBitmapAmbient: Bitmap
    private var mBatteryActive: Boolean = false
    private val paint: Paint = Paint().apply {
        color = Color.BLACK
        isAntiAlias = true
        isFilterBitmap = true
    }

    init { buildBackgroundBitmap() }

    override fun drawAmbient(canvas: Canvas) {
        canvas.drawBitmap(
            mBackgroundBitmapAmbient,
            0f, 0f, paint
        )
    }

    override fun drawNormal(canvas: Canvas) {
        canvas.drawBitmap(
            mBackgroundBitmap,
            0f, 0f, paint
        )
    }

    /**
     * Merge the base, logo and track layers to build our background bitmap
     */
    private fun buildBackgroundBitmap() {
        // Each step takes the previous result, so the layers combine in the order base, logo,
        // track.
        var background = setBackgroundBase()
        background = mergeLogoToBackground(background)
        mBackgroundBitmap = mergeIndexesToBackground(background)
    }

    private fun setBackgroundBase(): Bitmap {
        var background: Bitmap
        // With the battery shown, the base is the dial image tinted with the theme background
        // color. Otherwise it is a plain square of that color, 2 × centerX on each side; for
        // example, centerX 227 gives 454 × 454.
        if (mBatteryActive) {
            background = mUiUtility.getScaledBitmapFromRes(R.drawable.dial_white_lisse)
            val backgroundColor = context.getColor(currentTheme.backgroundColor)
            background = mUiUtility.getColoredBitmap(background, backgroundColor)
        } else {
            background = Bitmap.createBitmap(
                (2f * Scale.centerX).toInt(),
                (2f * Scale.centerX).toInt(),
                Bitmap.Config.ARGB_8888
            )
            background.eraseColor(context.getColor(currentTheme.backgroundColor))
        }
        return background
    }

    private fun mergeLogoToBackground(backgroundBitmap: Bitmap): Bitmap {
        val logoBitmap = mUiUtility.getScaledBitmapFromRes(R.drawable.logo, Scale.scaleFactor)
        val logoColor = context.getColor(currentTheme.handsColor)
        val logoBitmapColored = mUiUtility.getColoredBitmap(logoBitmap, logoColor)
        return mUiUtility.mergeBitmaps(
            backgroundBitmap,
            logoBitmapColored
        )
    }

    private fun mergeBatteryToBackground(backgroundBitmap: Bitmap): Bitmap {
        var bmp = backgroundBitmap
        if (mBatteryActive) {
            val guichetLayer = mUiUtility.getScaledBitmapFromRes(R.drawable.window, Scale.scaleFactor)
            val shadows = mUiUtility.getScaledBitmapFromRes(
                R.drawable.window_shadow,
                Scale.scaleFactor
            )
            val charged = mUiUtility.getScaledBitmapFromRes(currentTheme.chargeResId)
            bmp = mUiUtility.mergeBitmaps(bmp, guichetLayer)
            bmp = mUiUtility.mergeBitmaps(bmp, charged)
            bmp = mUiUtility.mergeBitmaps(bmp, shadows)
        }
        return bmp
    }

    private fun mergeIndexesToBackground(backgroundBitmap: Bitmap): Bitmap {
        // Only the track resource differs between the branches; both are tinted with the theme
        // hands color, the same color as the logo.
        val track = if (mBatteryActive) {
            val resLayer = R.drawable.track_active_battery
            val res = mUiUtility.getScaledBitmapFromRes(resLayer)
            val color = context.getColor(currentTheme.handsColor)
            mUiUtility.getColoredBitmap(res, color)
        } else {
            val resLayer = R.drawable.track_active
            val res = mUiUtility.getScaledBitmapFromRes(resLayer)
            val color = context.getColor(currentTheme.handsColor)
            mUiUtility.getColoredBitmap(res, color)
        }
        return mUiUtility.mergeBitmaps(backgroundBitmap, track)
    }


    private fun buildAmbientBackground() {
        // The battery-free ambient track is used when the minimal setting is on or the battery is
        // hidden; the battery variant is used only when the setting is off and the battery is
        // shown.
        mBackgroundBitmapAmbient = if (mAmbientModeMinimal || !mBatteryActive) {
            mUiUtility.getScaledBitmapFromRes(R.drawable.track_ambient, Scale.scaleFactor)
        } else {
            mUiUtility.getScaledBitmapFromRes(R.drawable.track_ambient_battery, Scale.scaleFactor)
        }
    }

    fun onAmbientModeSettingChanged(isAmbientModeMinimal: Boolean) {
        mAmbientModeMinimal = isAmbientModeMinimal
        buildAmbientBackground()
    }

    fun onBatteryDisplayChanged(isBatteryDrawn: Boolean) {
        mBatteryActive = isBatteryDrawn
        buildBackgroundBitmap()
        buildAmbientBackground()
    }

    /**
     * Only the normal bitmap is rebuilt here, because the ambient bitmap uses no theme colors.
     */
    override fun onThemeUpdated(newTheme: CustomTheme) {
        super.onThemeUpdated(newTheme)
        buildBackgroundBitmap()
    }

}
