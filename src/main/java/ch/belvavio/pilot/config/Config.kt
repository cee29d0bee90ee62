/*
 * Describes one row of a settings menu, either a header or a selectable item, holding its circle
 * color, icon, text resources, premium flag and the number or string id that identifies the
 * choice.
 */
package ch.belvavio.pilot.config

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import ch.belvavio.pilot.R

data class Config(
        @ColorRes val bgColor: Int = R.color.circle_bg,
        @DrawableRes var imageId: Int = 0,
        @ColorInt val imageTint: Int = Color.parseColor("#161616"),
        @StringRes val title_res: Int? = null,
        @StringRes val subtitle_res: Int? = null,
        val subtitle: String? = null,
        var enabled: Boolean = true,
        val isPremium: Boolean = false,
        internal val type: Int = TYPE_ITEM,
        val selected_child_config: Config? = null,
        var num_value: Int = 0,
        val config_id: String = ""
) {
   /**
    * Both helpers return null when no resource id is set, rather than an empty string.
    */
   fun getTitle(context: Context) = title_res?.let { context.getString(it) }
   fun getSubtitle(context: Context)=subtitle_res?.let{context.getString(it)}
}
