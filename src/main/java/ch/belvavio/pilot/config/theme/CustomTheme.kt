/*
 * Holds one watch-face theme as mutable properties: its id, name string, hand and charge
 * drawables, color resources and shadow paint alpha.
 */
package ch.belvavio.pilot.config.theme

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class CustomTheme(var themeId: Int, @param:StringRes var themeNameRes: Int, @param:DrawableRes var hourHandResId: Int,
                  @param:DrawableRes var minuteHandResId: Int, @param:DrawableRes var secondHandResId: Int,
                  @field:ColorRes var handsColor: Int, @field:ColorRes var backgroundColor: Int,
                  @param:DrawableRes var chargeResId: Int, var shadowPaintAlpha: Int)
