/*
 * Stand-in for the Wear support library's ComplicationData, which no registry here serves: the type
 * constants that the watch face names, and the data as the host hands it to the face: its type, an
 * icon and a short text.
 */
package android.support.wearable.complications

import android.graphics.drawable.Icon

class ComplicationData(val type: Int, val icon: Icon? = null, val shortText: CharSequence? = null) {
    companion object {
        const val TYPE_SHORT_TEXT = 3
        const val TYPE_RANGED_VALUE = 5
        const val TYPE_ICON = 6
        const val TYPE_SMALL_IMAGE = 7
    }
}
