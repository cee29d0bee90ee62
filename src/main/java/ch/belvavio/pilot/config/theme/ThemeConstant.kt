/*
 * Defines the id bands that setting-change notifications use, along with the fixed catalogue of
 * nine themes. SettingsFragment sends requestScreenTime, requestSecondMovement or a themeId
 * through Iactivity.onSettingOptionChanged, and each of these falls in one of the ranges here.
 * themeList holds the themes in id order, and SettingsFragment indexes it by row position.
 * getCustomTheme finds a theme by id.
 */
package ch.belvavio.pilot.config.theme

import android.util.Range

import ch.belvavio.pilot.R

object ThemeConstant {

    /**
     * android.util.Range is inclusive at both ends, so ids 0 through 19 belong to themes; the nine
     * defined themes use 1 to 9.
     */
    val themeSelectionRange = Range(0, 19)
    const val requestScreenTime = 20
    /**
     * Each request constant starts a band of ten ids: 20..29 here, then 30..39, 40..49 and 60..69
     * below, while 50..59 belongs to no range.
     */
    val screenTimeRange = Range(requestScreenTime, requestScreenTime + 9)
    const val requestSecondMovement = 30
    val secondMovementRange = Range(requestSecondMovement, requestSecondMovement + 9)
    const val requestBatteryDisplayed = 40
    val batteryDisplayed = Range(requestBatteryDisplayed, requestBatteryDisplayed + 9)
    const val requestAmbientMode = 60
    val ambientModeRange = Range(requestAmbientMode, requestAmbientMode + 9)

    /**
     * Arguments are positional: id, name, then hour, minute and second hand drawables, hand and
     * background colors, charge drawable and finally shadowPaintAlpha. Themes can share hand
     * drawables and differ only in colors and alpha, as theme2 and theme3 do.
     */
    private val theme1 = CustomTheme(1, R.string.menu_themes_1, R.drawable.hourhand_eagleblack, R.drawable.minutehand_eagleblack,
            R.drawable.secondhand_eagleblack, R.color.theme1_hand_color, R.color.theme1_background_color, R.drawable.charge_word, 112)
    private val theme2 = CustomTheme(2, R.string.menu_themes_2, R.drawable.hourhand_arcticwhite, R.drawable.minutehand_arcticwhite
            , R.drawable.secondhand_arcticwhite, R.color.theme2_hand_color, R.color.theme2_background_color, R.drawable.charge_word_black, 112)
    private val theme3 = CustomTheme(3, R.string.menu_themes_3, R.drawable.hourhand_arcticwhite, R.drawable.minutehand_arcticwhite,
            R.drawable.secondhand_arcticwhite, R.color.theme3_hand_color, R.color.theme3_background_color, R.drawable.charge_word_black, 163)
    private val theme4 = CustomTheme(4, R.string.menu_themes_4, R.drawable.hourhand_missiongreen, R.drawable.minutehand_missiongreen,
            R.drawable.secondhand_missiongreen, R.color.theme4_hand_color, R.color.theme4_background_color, R.drawable.charge_word_black, 112)
    private val theme5 = CustomTheme(5, R.string.menu_themes_5, R.drawable.hourhand_arcticwhite, R.drawable.minutehand_arcticwhite,
            R.drawable.secondhand_arcticwhite, R.color.theme5_hand_color, R.color.theme5_background_color, R.drawable.charge_word_black, 112)
    private val theme6 = CustomTheme(6, R.string.menu_themes_6, R.drawable.hourhand_nightvision, R.drawable.minutehand_nightvision,
            R.drawable.secondhand_nightvision, R.color.theme6_hand_color, R.color.theme6_background_color, R.drawable.charge_word, 163)
    private val theme7 = CustomTheme(7, R.string.menu_themes_7, R.drawable.hourhand_eagleblack, R.drawable.minutehand_eagleblack,
            R.drawable.secondhand_eagleblack, R.color.theme7_hand_color, R.color.theme7_background_color, R.drawable.charge_word, 112)
    private val theme8 = CustomTheme(8, R.string.menu_themes_8, R.drawable.hourhand_dawnorange, R.drawable.minutehand_dawnorange,
            R.drawable.secondhand_dawnorange, R.color.theme8_hand_color, R.color.theme8_background_color, R.drawable.charge_word, 163)
    private val theme9 = CustomTheme(9, R.string.menu_themes_9, R.drawable.hourhand_stealth, R.drawable.minutehand_stealth,
            R.drawable.secondhand_stealth, R.color.theme9_hand_color, R.color.theme9_background_color, R.drawable.charge_word, 163)

    /**
     * Insertion order is themeId order, so index = themeId - 1. The position - 1 lookup in
     * SettingsFragment and the themeList[0] fallback below both depend on this.
     */
    val themeList = object : ArrayList<CustomTheme>() {
        init {
            add(theme1)
            add(theme2)
            add(theme3)
            add(theme4)
            add(theme5)
            add(theme6)
            add(theme7)
            add(theme8)
            add(theme9)
        }
    }

    /**
     * Scans the nine themes in order and returns the first id match, and an unknown id falls back
     * to theme1. Example: 4 returns theme4, and 42 returns theme1.
     */
    fun getCustomTheme(themeId: Int): CustomTheme {
        for (customTheme in themeList) {
            if (themeId == customTheme.themeId) {
                return customTheme
            }
        }
        return themeList[0]
    }
}
