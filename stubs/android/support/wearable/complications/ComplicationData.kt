/*
 * Stand-in for the Wear support library's ComplicationData, which no registry here serves: only
 * the type constants that the watch face names.
 */
package android.support.wearable.complications

class ComplicationData private constructor() {
    companion object {
        const val TYPE_SHORT_TEXT = 3
        const val TYPE_RANGED_VALUE = 5
        const val TYPE_ICON = 6
        const val TYPE_SMALL_IMAGE = 7
    }
}
