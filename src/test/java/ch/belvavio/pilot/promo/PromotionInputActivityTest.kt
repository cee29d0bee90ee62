/*
 * Checks the confirm button of PromotionInputActivity. A blank code only shows a toast and leaves
 * the screen open. A real code opens the Play redeem page with the code URL-encoded, sets
 * RESULT_OK and finishes, while key_premium stays unset.
 */
package ch.belvavio.pilot.promo

import android.app.Activity
import android.content.Intent
import android.widget.EditText

import ch.belvavio.pilot.R
import ch.belvavio.pilot.utility.PreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PromotionInputActivityTest {

    @Test
    fun aCodeGoesToTheStoreAndAnEmptyOneIsRefused() {
        val activity = Robolectric.buildActivity(PromotionInputActivity::class.java).setup().get()
        val code = activity.findViewById<EditText>(R.id.promotion_code)
        val confirm = activity.findViewById<android.view.View>(R.id.btn_confirm)

        // Two spaces are refused as empty, so the code is trimmed before the check.
        code.setText("  ")
        confirm.performClick()
        assertEquals("Please enter a promotion code", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)

        code.setText("SPRING 24")
        confirm.performClick()
        val redeem = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, redeem.action)
        // The space in "SPRING 24" is encoded as %20 in the redeem URL.
        assertEquals("https://play.google.com/redeem?code=SPRING%2024", redeem.dataString)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        // Redeeming only hands off to the store, so reading key_premium returns the "0" default
        // given here.
        assertEquals("0", PreferencesManager.getValue(activity, activity.getString(R.string.key_premium), "0"))
    }
}
