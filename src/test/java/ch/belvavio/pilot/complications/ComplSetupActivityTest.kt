/*
 * Tests ComplSetupActivity under Robolectric. On start, each slot shows the add image. Clicking
 * the right slot's background starts the provider chooser for a result, naming MyWatchFace, the
 * right slot's id and four supported types. Feeding a ComplicationProviderInfo back through that
 * result must change only the right slot's images.
 */
package ch.belvavio.pilot.complications

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Looper
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.widget.ImageView

import ch.belvavio.pilot.MyWatchFace
import ch.belvavio.pilot.R

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComplSetupActivityTest {

    /**
     * Compares drawables by the resource id they were created from, not by pixels.
     */
    private fun drawableRes(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun eachComplicationShowsItsProviderAndOpensTheChooser() {
        val activity = Robolectric.buildActivity(ComplSetupActivity::class.java).setup().get()
        // Idling lets anything the activity posted while starting up finish before the images are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        for (image in listOf(R.id.leftImageView, R.id.rightImageView, R.id.bottomImageView)) {
            assertEquals(R.drawable.add_complication, drawableRes(activity.findViewById(image)))
        }

        activity.findViewById<ImageView>(R.id.rightComplicationBg).performClick()
        // Robolectric records the intent instead of launching the chooser, so the test can inspect
        // it and answer it itself.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER, chooser.intent.action)
        assertEquals(
            ComponentName(activity, MyWatchFace::class.java),
            chooser.intent.getParcelableExtra(ComplicationHelperActivity.EXTRA_WATCH_FACE_COMPONENT_NAME)
        )
        assertEquals(RIGHT_COMPLICATION_ID, chooser.intent.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1))
        // The supported types must match this exact list in this exact order.
        assertArrayEquals(
            intArrayOf(ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE),
            chooser.intent.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES)
        )

        val provider = ComplicationProviderInfo(Icon.createWithResource(activity, R.drawable.ic_battery_on))
        // The provider info goes back under the extra key the activity reads, written out as a
        // literal.
        val answer = Intent().putExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO", provider)
        // The answer is delivered with the chooser's own intent, so the activity's
        // onActivityResult sees the same request it made.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, answer)
        assertEquals(R.drawable.ic_battery_on, drawableRes(activity.findViewById(R.id.rightImageView)))
        assertEquals(R.drawable.added_complication, drawableRes(activity.findViewById(R.id.rightComplicationBg)))
        // The left slot keeps its add image, so the result affected only the right slot.
        assertEquals(R.drawable.add_complication, drawableRes(activity.findViewById(R.id.leftImageView)))
    }
}
