package ch.belvavio.pilot.complications

import android.annotation.SuppressLint
import android.graphics.Rect
import android.support.wearable.complications.ComplicationData

/*****************************************************************************
 * Constants, utilities, and helper methods for complications.
 */

// In this case the ID needs to be unique amongst all complications
// of the watch face, which is why we keep them in a single place.
const val LEFT_COMPLICATION_ID = 1
const val RIGHT_COMPLICATION_ID = 2
const val BOTTOM_COMPLICATION_ID = 3

val COMPLICATION_IDS = intArrayOf(
    LEFT_COMPLICATION_ID, RIGHT_COMPLICATION_ID,
    BOTTOM_COMPLICATION_ID
)

// All complications can be RANGED_VALUE, ICON, SHORT_TEXT or SMALL_IMAGE.
@SuppressLint("InlinedApi")
private val COMPLICATION_SUPPORTED_TYPES = arrayOf(
        intArrayOf(
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
        ),
        intArrayOf(
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
        ),
        intArrayOf(
            ComplicationData.TYPE_RANGED_VALUE,
            ComplicationData.TYPE_ICON,
            ComplicationData.TYPE_SHORT_TEXT,
            ComplicationData.TYPE_SMALL_IMAGE
        )
    )

fun getComplicationId(
        complicationLocation: ComplicationLocation
): Int {
    // Add any other supported locations here.
    return when (complicationLocation) {
        ComplicationLocation.RIGHT -> RIGHT_COMPLICATION_ID
        ComplicationLocation.LEFT -> LEFT_COMPLICATION_ID
        ComplicationLocation.BOTTOM -> BOTTOM_COMPLICATION_ID
    }
}

fun getComplicationIds(): IntArray {
    return COMPLICATION_IDS
}

fun getSupportedComplicationTypes(
        complicationLocation: ComplicationLocation): IntArray {
    // Add any other supported locations here you would like to support.
    return when (complicationLocation) {
        ComplicationLocation.RIGHT -> COMPLICATION_SUPPORTED_TYPES[0]
        ComplicationLocation.LEFT -> COMPLICATION_SUPPORTED_TYPES[1]
        ComplicationLocation.BOTTOM -> COMPLICATION_SUPPORTED_TYPES[2]
    }
}
fun getComplicationLocationBounds(
        midpointOfScreen: Int,
        scaleFactor: Float,
        complicationLocation: ComplicationLocation
): Rect {

    // Each complication is a square of 117 * scaleFactor, placed 30 * scaleFactor away from
    // the center of the screen to the left, to the right or below it.

    val bounds: Rect =
        when (complicationLocation) {
            ComplicationLocation.LEFT -> {

                val leftNavBarCustomWidth = (117 * scaleFactor).toInt()
                val leftNavBarCustomHeight: Int = leftNavBarCustomWidth

                // Gap: space between center of watch face and complication
                val navBarIconGap = (30 * scaleFactor).toInt()

                val top = midpointOfScreen - (leftNavBarCustomHeight / 2)
                val bottom = midpointOfScreen + (leftNavBarCustomHeight / 2)
                val left = midpointOfScreen - leftNavBarCustomWidth - navBarIconGap
                val right = midpointOfScreen - navBarIconGap
                Rect(left, top, right, bottom)
            }

            ComplicationLocation.RIGHT -> {


                val rightNavBarCustomWidth = (117 * scaleFactor).toInt()
                val rightNavBarCustomHeight: Int = rightNavBarCustomWidth

                // Gap: space between center of watch face and complication
                val navBarIconGap = (30 * scaleFactor).toInt()

                val top =
                        midpointOfScreen - (rightNavBarCustomHeight / 2)
                val bottom = midpointOfScreen + (rightNavBarCustomHeight / 2)
                val left = midpointOfScreen + navBarIconGap
                val right = midpointOfScreen + rightNavBarCustomWidth + navBarIconGap
                Rect(left, top, right, bottom)
            }
            ComplicationLocation.BOTTOM -> {

                val bottomNavBarCustomWidth = (117 * scaleFactor).toInt()
                val bottomNavBarCustomHeight: Int = bottomNavBarCustomWidth


                // Gap: space between center of watch face and complication
                val navBarIconGap = (30 * scaleFactor).toInt()

                val top = midpointOfScreen + navBarIconGap
                val bottom = midpointOfScreen + bottomNavBarCustomHeight + navBarIconGap
                val left = midpointOfScreen - (bottomNavBarCustomWidth / 2)
                val right = midpointOfScreen + (bottomNavBarCustomWidth / 2)
                Rect(left, top, right, bottom)
            }
        }
    return bounds
}
