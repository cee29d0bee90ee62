/*
 * Drives the settings screen ActivityConfig under Robolectric: it taps rows of its RecyclerViews,
 * then checks what lands in preferences, what is sent to the watch face over the Wearable data
 * layer, and which activities, toasts and fragments follow. Each test opens the activity through
 * open(), which keeps the controller so close() can destroy it, and runs the paused main looper so
 * posted work settles. A data listener registered before every test collects the "id" int of each
 * changed item into sentIds, and awaitSentId() drains them in arrival order. Row helpers lay a
 * list out at a fixed size first, so view holders exist for the asked position. A few tests also
 * cover BillingManager's free trial and PreferencesManager's handling of wrongly typed values.
 */
package ch.belvavio.pilot.config

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.pilot.R
import ch.belvavio.pilot.billing.BillingManager
import ch.belvavio.pilot.config.settings.SettingsFragment
import ch.belvavio.pilot.config.timeout.WarningDialogFragment
import ch.belvavio.pilot.promo.PromotionInputActivity
import ch.belvavio.pilot.utility.PreferencesManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.google.firebase.FirebaseApp

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActivityConfigTest {
    /**
     * The Robolectric application, used as the context for preferences, string lookups and the
     * data client.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set by open() or by a test that builds its own activity; it stays null when a test builds
     * none, and then close() has nothing to destroy.
     */
    private var controller: ActivityController<ActivityConfig>? = null
    /**
     * Ids seen by the data listener, oldest first; awaitSentId() removes them from the front, so
     * each check consumes exactly one send.
     */
    private val sentIds = ArrayList<Int>()

    @Before
    fun listenToTheDataLayer() {
        // Firebase is cleared and initialised again before every test, so each test starts from a
        // newly initialised default app.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        Wearable.getDataClient(app).addListener(object : DataClient.OnDataChangedListener {
            override fun onDataChanged(dataEvents: com.google.android.gms.wearable.DataEventBuffer) {
                for (event in dataEvents) sentIds.add(DataMapItem.fromDataItem(event.dataItem).dataMap.getInt("id"))
            }
        })
    }

    @After
    fun close() {
        controller?.destroy()
    }

    private fun open(): ActivityConfig {
        // setup() takes the activity through creation up to resumed and visible; the idle() after
        // it runs callbacks the activity posted while starting, such as the billing connection.
        val opened = Robolectric.buildActivity(ActivityConfig::class.java).setup()
        controller = opened
        idle()
        return opened.get()
    }

    /**
     * Runs every task due on the paused main looper; billing callbacks and fragment transactions
     * are posted there, so assertions come after an idle().
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun store(keyRes: Int, value: String) = PreferencesManager.setValue(app, app.getString(keyRes), value)

    /**
     * Reads the value as a string; a key that was never stored reads as "", which several tests
     * assert.
     */
    private fun stored(keyRes: Int) = PreferencesManager.getValue(app, app.getString(keyRes))

    /**
     * The activity's own list; fragments use the same view id for their lists, so fragmentList()
     * looks inside the shown fragment's view instead.
     */
    private fun mainList(activity: ActivityConfig): RecyclerView = activity.findViewById(R.id.settingRecyclerView)

    /**
     * Null when no fragment sits in fragment_holder; tests use that to confirm that a dialog or
     * choice screen closed.
     */
    private fun shownFragment(activity: ActivityConfig): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_holder)

    private fun fragmentList(activity: ActivityConfig): RecyclerView =
        shownFragment(activity)!!.requireView().findViewById(R.id.settingRecyclerView)

    /**
     * Without measure and layout a RecyclerView binds no rows, and
     * findViewHolderForAdapterPosition would return null; the width is fixed at 454 px exactly.
     */
    private fun layOut(list: RecyclerView, height: Int) {
        list.measure(
            View.MeasureSpec.makeMeasureSpec(454, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 454, height)
    }

    private fun row(list: RecyclerView, position: Int): View {
        // The 3000 px height lets the asked rows be bound without scrolling; a position that is
        // not laid out makes the !! throw.
        layOut(list, 3000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(list: RecyclerView, position: Int) {
        // The click goes to item_layout inside the row rather than the row view; idle() then lets
        // the resulting transaction or posted send run.
        row(list, position).findViewById<View>(R.id.item_layout).performClick()
        idle()
    }

    private fun title(list: RecyclerView, position: Int) = row(list, position).findViewById<TextView>(R.id.label)

    private fun subtitle(list: RecyclerView, position: Int) =
        row(list, position).findViewById<TextView>(R.id.subtitle).text.toString()

    /** DataSender puts the item from its own thread. */
    private fun awaitSentId(): Int {
        // Polls up to 300 times, 10 ms apart, for about 3 s in all, idling the main looper between
        // tries so main-thread work leading to the send can proceed.
        repeat(300) {
            idle()
            if (sentIds.isNotEmpty()) return sentIds.removeAt(0)
            Thread.sleep(10)
        }
        // fail() throws, so the -1 is never returned; it only satisfies the Int return type.
        fail("nothing was sent to the face")
        return -1
    }

    @Test
    fun listShowsTheChoicesAndLocksPremiumRows() {
        store(R.string.key_theme_id, "4")
        // Screen time is stored as an Int, not a label string like the other keys.
        PreferencesManager.setValue(app, app.getString(R.string.key_selected_screen_time), 30)
        store(R.string.key_selected_second_movement, app.getString(R.string.menu_second_movement_fluid))
        store(R.string.key_selected_battery_displayed, app.getString(R.string.menu_battery_show))
        store(R.string.key_selected_ambient_mode, app.getString(R.string.menu_ambient_mode_full))
        val list = mainList(open())

        // Without premium the list has 11 rows; with premium it has 9, so positions 8 and 9 hold
        // the premium and promotion rows only in this case.
        assertEquals(11, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.menu_themes_4), subtitle(list, 1))
        assertEquals(app.getString(R.string.menu_screentime_30), subtitle(list, 2))
        assertEquals(app.getString(R.string.menu_second_movement_fluid), subtitle(list, 3))
        assertEquals(app.getString(R.string.menu_battery_show), subtitle(list, 4))
        assertEquals(app.getString(R.string.menu_ambient_mode_full), subtitle(list, 6))
        val grey = app.getColor(R.color.unavailable_grey)
        // Rows 4 to 6 are premium-only, so without key_premium their titles take the unavailable
        // grey.
        for (premiumOnly in listOf(4, 5, 6)) assertEquals(grey, title(list, premiumOnly).currentTextColor)
        assertEquals(app.getString(R.string.menu_main_premium), title(list, 8).text.toString())
        assertEquals(app.getString(R.string.setting_promotion), title(list, 9).text.toString())
    }

    @Test
    fun disabledRowShowsThePremiumToast() {
        val list = mainList(open())
        // Row 4 is the battery row, which is locked here: the tap only shows a toast, and nothing
        // is stored or sent.
        tap(list, 4)
        assertEquals(app.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast())
        assertEquals("", stored(R.string.key_selected_battery_displayed))
        assertTrue(sentIds.isEmpty())
    }

    @Test
    fun themesRowStoresAFreeThemeAndSendsIt() {
        val activity = open()
        tap(mainList(activity), 1)
        assertTrue(shownFragment(activity) is SettingsFragment)

        // Theme 3 is premium-only and is refused, while theme 1 is free; choosing it stores "1",
        // sends id 1, closes the fragment and refreshes the main row's subtitle.
        tap(fragmentList(activity), 3)
        assertEquals(app.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast())
        assertEquals("", stored(R.string.key_theme_id))

        tap(fragmentList(activity), 1)
        assertEquals("1", stored(R.string.key_theme_id))
        assertEquals(1, awaitSentId())
        assertNull(shownFragment(activity))
        assertEquals(app.getString(R.string.menu_themes_1), subtitle(mainList(activity), 1))
    }

    @Test
    fun screenTimeWarningClosesOrLeadsToTheChoice() {
        val activity = open()
        // The screen-time row first opens a warning dialog, and each of its three exits is tried:
        // cancel closes it, a swipe closes it, and OK leads to the choices.
        tap(mainList(activity), 2)
        shownFragment(activity)!!.requireView().findViewById<View>(R.id.btn_cancel).performClick()
        assertNull(shownFragment(activity))

        tap(mainList(activity), 2)
        swipeAway(shownFragment(activity)!!.requireView())
        assertNull(shownFragment(activity))

        tap(mainList(activity), 2)
        assertTrue(shownFragment(activity) is WarningDialogFragment)
        shownFragment(activity)!!.requireView().findViewById<View>(R.id.btn_ok).performClick()
        idle()
        assertTrue(shownFragment(activity) is SettingsFragment)
        // Choice 4 stores the Int 30 and sends id 20.
        tap(fragmentList(activity), 4)
        assertEquals(30, PreferencesManager.getValue(app, app.getString(R.string.key_selected_screen_time), 0))
        assertEquals(20, awaitSentId())
        assertEquals(app.getString(R.string.menu_screentime_30), subtitle(mainList(activity), 2))
    }

    /**
     * Simulates a rightward drag: a down event at x 10, ten moves of 40 px spaced 10 ms apart, and
     * an up event at x 410 after 110 ms, all at y 200. The looper's clock is then advanced by one
     * second, so timed work started by the gesture runs before the check.
     */
    private fun swipeAway(view: View) {
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, time: Long) {
            // Every event shares start as its down time, with a metaState of 0.
            val event = MotionEvent.obtain(start, start + time, action, x, 200f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 10f, 0)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, 10f + step * 40, step * 10L)
        send(MotionEvent.ACTION_UP, 410f, 110)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun secondMovementStoresItsLabel() {
        // Premium is set before the activity opens so the row is enabled; choice 3 stores the
        // fluid label and sends id 30.
        store(R.string.key_premium, "1")
        val activity = open()
        tap(mainList(activity), 3)
        tap(fragmentList(activity), 3)
        assertEquals(app.getString(R.string.menu_second_movement_fluid), stored(R.string.key_selected_second_movement))
        assertEquals(30, awaitSentId())
    }

    /** A premium row that toggles its stored label from unset, sending id to the face each time. */
    private fun assertRowToggles(position: Int, keyRes: Int, firstLabel: Int, secondLabel: Int, id: Int) {
        // Premium is stored before open() so the row starts enabled. From unset, the first tap
        // stores firstLabel and the second switches to secondLabel; each tap sends the same id and
        // updates the subtitle.
        store(R.string.key_premium, "1")
        val list = mainList(open())
        for (label in listOf(firstLabel, secondLabel)) {
            tap(list, position)
            assertEquals(app.getString(label), stored(keyRes))
            assertEquals(id, awaitSentId())
            assertEquals(app.getString(label), subtitle(list, position))
        }
    }

    /**
     * Battery row at position 4, sending id 40.
     */
    @Test
    fun batteryRowTogglesFromUnset() = assertRowToggles(
        4, R.string.key_selected_battery_displayed, R.string.menu_battery_show, R.string.menu_battery_hidden, 40
    )

    /**
     * Ambient row at position 6, sending id 60.
     */
    @Test
    fun ambientRowTogglesFromUnset() = assertRowToggles(
        6, R.string.key_selected_ambient_mode, R.string.menu_ambient_mode_full, R.string.menu_ambient_mode_minimal, 60
    )

    @Test
    fun moreDialsOpensTheDeveloperPageOrTellsItCannot() {
        val activity = open()
        // Position 7 is the more-dials row, which starts an ACTION_VIEW intent for the store's
        // developer page.
        tap(mainList(activity), 7)
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("play.google.com", page.data!!.host)
        assertEquals("/store/apps/dev", page.data!!.path)

        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // the activity answers by showing the "Unable to load" toast.
        shadowOf(app).checkActivities(true)
        tap(mainList(activity), 7)
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storePageOpensInTheBrowserWithoutAStoreApp() {
        val page = "https://play.google.com/store/apps/details?id=ch.belvavio.other"
        val browser = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        }
        // Only a browser resolves the https details page. With checkActivities on, an intent
        // without a match fails to start, so the https page is the one that gets through.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser)
        shadowOf(app).checkActivities(true)

        // KEY_URL carries a package name, and the activity builds the details page from it while
        // starting.
        val intent = Intent(app, ActivityConfig::class.java).putExtra(ActivityConfig.KEY_URL, "ch.belvavio.other")
        controller = Robolectric.buildActivity(ActivityConfig::class.java, intent).setup()
        assertEquals(page, shadowOf(controller!!.get()).nextStartedActivity.dataString)
    }

    @Test
    fun premiumRowBuysThroughTheStore() {
        val activity = open()
        // Position 8 is the premium row when premium is absent. The billing flow starts the
        // purchase intent for premiumSku but ends without a purchase, so key_premium stays "".
        tap(mainList(activity), 8)
        val flow = shadowOf(activity).nextStartedActivity
        assertEquals(BillingClient.ACTION_PURCHASE, flow.action)
        assertEquals(BillingManager.premiumSku, flow.getStringExtra(BillingClient.EXTRA_SKU))
        assertEquals("", stored(R.string.key_premium))

        // grantPurchaseForTest posts a completed purchase to each connected client. After idle()
        // it is stored as "1", and the list is rebuilt with 9 rows.
        BillingClient.grantPurchaseForTest(BillingManager.premiumSku)
        idle()
        assertEquals("1", stored(R.string.key_premium))
        assertEquals(9, mainList(activity).adapter!!.itemCount)
    }

    @Test
    fun purchaseUnlocksThePremiumRowsOfTheOpenList() {
        val activity = open()
        tap(mainList(activity), 1)
        // A small screen shows the first themes; the others come into view on reused rows.
        val themes = fragmentList(activity)
        // A 200 px tall layout binds only the first themes.
        layOut(themes, 200)

        // The purchase arrives while the themes list is still open.
        BillingClient.grantPurchaseForTest(BillingManager.premiumSku)
        idle()
        // Thirty scrolls of 40 px move the list 1200 px, binding position 9 on a reused holder.
        // Clicking it stores "9" only if that rebound row now counts as unlocked.
        repeat(30) { themes.scrollBy(0, 40) }
        themes.findViewHolderForAdapterPosition(9)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
        idle()
        assertEquals("9", stored(R.string.key_theme_id))
    }

    @Test
    fun rowPositionsFollowThePremiumRows() {
        store(R.string.key_premium, "1")
        val activity = open()
        val list = mainList(activity)
        assertEquals(9, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.menu_main_more_dials), title(list, 7).text.toString())
        // The trailing row now stands where the premium row stood without premium.
        tap(list, 8)
        // Neither billing nor the promotion screen starts; the activity falls back to its generic
        // toast.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("Tap on setting item", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun promotionRowOpensItsScreenAndRebuildsOnReturn() {
        val activity = open()
        // Position 9 is the promotion row without premium, and it starts PromotionInputActivity
        // for a result.
        tap(mainList(activity), 9)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PromotionInputActivity::class.java.name, started.intent.component!!.className)
        assertEquals(REQ_PROMOTION, started.requestCode)

        // The theme is changed while the activity is away. A RESULT_OK answer makes it rebuild the
        // list from preferences, so row 1 shows theme 5.
        store(R.string.key_theme_id, "5")
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, null)
        idle()
        assertEquals(app.getString(R.string.menu_themes_5), subtitle(mainList(activity), 1))
    }

    @Test
    fun freeTrialLastsOneDayFromInstall() {
        // The mutable package info lets the test move firstInstallTime relative to now.
        val packageInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        val billing = BillingManager(app, object : BillingManager.BillingUpdatesListener {
            override fun onSetupFinished() {}
            override fun onPurchasesUpdated(purchaseList: ArrayList<Purchase>) {}
        })
        // Installed 1 hour ago counts as within the trial, and 25 hours ago as past it, so the
        // limit lies between those two ages.
        packageInfo.firstInstallTime = System.currentTimeMillis() - 3_600_000L
        assertTrue(billing.hasFreeTrial())
        packageInfo.firstInstallTime = System.currentTimeMillis() - 25 * 3_600_000L
        assertFalse(billing.hasFreeTrial())
        billing.closeConnection()
    }

    @Test
    fun preferencesFallBackOnAWronglyTypedValue() {
        // An Int read with a String default gives back the default and drops the entry, so the
        // later read with 7 returns 7.
        PreferencesManager.setValue(app, "key", 5)
        assertEquals("fallback", PreferencesManager.getValue(app, "key", "fallback"))
        // The wrongly typed entry was dropped.
        assertEquals(7, PreferencesManager.getValue(app, "key", 7))

        PreferencesManager.setValue(app, "key", "text")
        assertEquals(3, PreferencesManager.getValue(app, "key", 3))
        // A String read with an Int default drops the entry too: this call returns "" rather than
        // "text".
        assertEquals("", PreferencesManager.getValue(app, "key"))
    }
}
