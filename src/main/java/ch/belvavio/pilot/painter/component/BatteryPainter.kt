/*
 * Draws the battery display. In normal mode it draws a sliding ribbon whose height follows the
 * level, the window, its shadows, the theme charge image, and then the level as three digits. In
 * ambient mode it draws only the digits, in a lighter typeface. The level, the show flag and the
 * minimal-ambient flag are set from outside, and PainterManager calls isBatteryDrawn before
 * onDraw, because onDraw itself does not check these flags. The show flag starts from preferences,
 * and updateAmbientMode rereads the minimal-ambient flag from preferences rather than taking it as
 * an argument.
 */
package ch.belvavio.pilot.painter.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface
import ch.belvavio.pilot.R
import ch.belvavio.pilot.config.theme.CustomTheme
import ch.belvavio.pilot.painter.IPainter
import ch.belvavio.pilot.utility.UiUtility
import ch.belvavio.pilot.utility.IntegerDecomposer
import ch.belvavio.pilot.utility.PreferencesManager
import ch.belvavio.pilot.utility.Scale

class BatteryPainter(context: Context) : IPainter(context) {

    private var mAmbientModeMinimal: Boolean = false
    private var mBatteryLevel = 0
    private val bitmapResizer = UiUtility(context.resources, mScale)
    private var mBatteryRibbonBitmap = bitmapResizer.getScaledBitmapFromRes(R.drawable.power_reserve_white)
    private val guichet = bitmapResizer.getScaledBitmapFromRes(R.drawable.window)
    private val guichetShadows = bitmapResizer.getScaledBitmapFromRes(R.drawable.window_shadow)
    /**
     * The charge image of the current theme; onThemeUpdated reloads it.
     */
    private var charged = bitmapResizer.getScaledBitmapFromRes(currentTheme.chargeResId)
    private val robotoRegular = Typeface.createFromAsset(context.assets, "roboto_regular.ttf")
    private val robotoLight = Typeface.createFromAsset(context.assets, "roboto_light.ttf")
    private val paint = Paint().apply {
        isAntiAlias = true
        isFilterBitmap = true
        textSize = 50 * mScale
        color = context.getColor(R.color.battery_level_color_white)
        typeface = robotoRegular
    }
    /**
     * The digit anchors share one baseline and step right by digitSeparator: hundreds at 355, tens
     * at 385 and units at 415, each times the scale.
     */
    private val batteryTextY = 260 * mScale
    private val digitSeparator = 30 * Scale.scaleFactor
    private val hundredsAnchor = PointF(355 * mScale, batteryTextY)
    private val tensAnchor = PointF(355 * mScale + digitSeparator, batteryTextY)
    private val unitsAnchor = PointF(355 * mScale + 2 * digitSeparator, batteryTextY)
    private var mBatteryActive: Boolean = PreferencesManager.getValue(
        context, context.getString(R.string.key_selected_battery_displayed),
        context.getString(R.string.menu_battery_hidden)
    ) == context.getString(R.string.menu_battery_show)

    init { updateAmbientMode() }

    override fun drawAmbient(canvas: Canvas) {
        drawBatteryLevel(canvas)
    }

    override fun drawNormal(canvas: Canvas) {
        drawBatteryRibbon(canvas)
        canvas.drawBitmap(guichet, 0f, 0f, paint)
        canvas.drawBitmap(guichetShadows, 0f, 0f, paint)
        canvas.drawBitmap(charged, 0f, 0f, paint)
        drawBatteryLevel(canvas)
    }

    private fun drawBatteryRibbon(canvas: Canvas) {
        val maxRibbonPosition = 175f
        val minRibbonPosition = -55f
        val ribbonPositionX = 300f * Scale.scaleFactor
        val ribbonPositionYMax = maxRibbonPosition * Scale.scaleFactor
        val ribbonPositionYMin = minRibbonPosition * Scale.scaleFactor
        val maxCapacity = 65f
        // Linear map from level to y: level 0 gives -55 × scale, and each level point adds 230/65
        // ≈ 3.54 × scale, so level 65 reaches 175 × scale. Higher levels are clamped there, while
        // levels below 0 are not.
        var ribbonPositionY = ribbonPositionYMin + (ribbonPositionYMax - ribbonPositionYMin) / maxCapacity * mBatteryLevel
        if (ribbonPositionY > ribbonPositionYMax) { ribbonPositionY = ribbonPositionYMax }
        canvas.drawBitmap(mBatteryRibbonBitmap, ribbonPositionX, ribbonPositionY, paint)
    }

    private fun drawBatteryLevel(canvas: Canvas) {
        // Index 0 is drawn at the units anchor, 1 at tens and 2 at hundreds, and all three are
        // drawn whatever the level.
        val decomposedInteger = IntegerDecomposer.getDecomposedInteger(mBatteryLevel)
        canvas.drawText(decomposedInteger[0].toString(), unitsAnchor.x, unitsAnchor.y, paint)
        canvas.drawText(decomposedInteger[1].toString(), tensAnchor.x, tensAnchor.y, paint)
        canvas.drawText(decomposedInteger[2].toString(), hundredsAnchor.x, hundredsAnchor.y, paint)
    }

    fun isBatteryDrawn(): Boolean {
        // True when the battery is enabled and either the face is interactive or ambient mode is
        // not minimal; for example, enabled, ambient and minimal gives false.
        return mBatteryActive && (mAmbient && !mAmbientModeMinimal || !mAmbient)
    }

    fun updateAmbientMode() {
        // A missing preference defaults to minimal, so ambient mode hides the battery until the
        // setting says otherwise.
        mAmbientModeMinimal = PreferencesManager.getValue(context, context.getString(R.string.key_selected_ambient_mode),
                context.getString(R.string.menu_ambient_mode_minimal)) == context.getString(R.string.menu_ambient_mode_minimal)
    }

    fun onBatteryDisplayChanged(isBatteryDrawn: Boolean) {
        mBatteryActive = isBatteryDrawn
    }

    fun setBatteryLevel(batteryValue: Int) {
        mBatteryLevel = batteryValue
    }

    override fun onThemeUpdated(newTheme: CustomTheme) {
        super.onThemeUpdated(newTheme)
        charged = bitmapResizer.getScaledBitmapFromRes(currentTheme.chargeResId)
    }

    override fun onAmbientChanged(isAmbient: Boolean) {
        super.onAmbientChanged(isAmbient)
        paint.typeface = if (isAmbient) robotoLight else robotoRegular
    }

}
