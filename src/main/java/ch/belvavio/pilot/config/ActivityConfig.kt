/*
 * Builds and runs a watch settings menu. initSettings reads stored preferences into a list of
 * Config rows and hands it to the adapter of a WearableRecyclerView. onItemClick maps a tapped
 * row's position to an action: open a fragment, flip a stored preference, start another activity,
 * or begin a premium purchase. Preference flips, purchase updates and returned activity results
 * all call initSettings again, so the list always reflects stored values. The preference flips
 * also push the changed setting id to the wearable data layer through DataSender.
 */
package ch.belvavio.pilot.config

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.pilot.R
import ch.belvavio.pilot.billing.BillingManager
import ch.belvavio.pilot.complications.ComplSetupActivity
import ch.belvavio.pilot.config.settings.SettingsFragment
import ch.belvavio.pilot.config.theme.ThemeConstant
import ch.belvavio.pilot.config.timeout.WarningDialogFragment
import ch.belvavio.pilot.firebase.FirebaseEventLogger
import ch.belvavio.pilot.promo.PromotionInputActivity
import ch.belvavio.pilot.utility.DataSender
import ch.belvavio.pilot.utility.PreferencesManager

import com.android.billingclient.api.Purchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

/**
 * Serves as the item click listener for the adapter and as the listener for BillingManager
 * callbacks, and implements the Iactivity hooks addFragment and onSettingOptionChanged used by its
 * fragments.
 */
class ActivityConfig : AppCompatActivity(), Iactivity, ItemClickListener<Config>, BillingManager.BillingUpdatesListener {
    
    private val TAG = javaClass.name
    private lateinit var adapterConfig: ConfigAdapter
    private lateinit var mGoogleApiClient: GoogleApiClient
    
    /**
     * Holds the rows currently shown; initSettings replaces it, and onItemClick's toggle branches
     * pass it back to the adapter.
     */
    private var settingsList = ArrayList<Config>()
    private lateinit var iabManager: BillingManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        
        // When the launching intent carries a package id under KEY_URL, the store page opens first
        // through the market scheme. If no app handles that scheme, the https store page is used
        // instead; the settings screen still builds afterwards.
        val url = intent.getStringExtra(KEY_URL)
        if (url != null) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$url")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$url")))
            }
        }
        
        // Registers the Wearable API; the connection callbacks only log their arguments.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(connectionHint: Bundle?) {
                        Log.d(TAG, "onConnected: " + connectionHint);
                    }
                    
                    override fun onConnectionSuspended(cause: Int) {
                        Log.d(TAG, "onConnectionSuspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
                    override fun onConnectionFailed(result: ConnectionResult) {
                        Log.d(TAG, "onConnectionFailed: " + result);
                    }
                })
                .addApi(Wearable.API)
                .build()
        
        // Passes the application context so the billing client does not hold this activity; this
        // activity receives onPurchasesUpdated and onSetupFinished.
        iabManager = BillingManager(this.applicationContext, this)
        
        // The adapter starts with the still-empty field list; initSettings at the end of onCreate
        // supplies the real rows.
        adapterConfig = ConfigAdapter().apply {
            setContext(applicationContext)
            itemClickListener = this@ActivityConfig
            setDataSet(settingsList)
        }
        
        findViewById<WearableRecyclerView>(R.id.settingRecyclerView).apply {
            layoutManager = WearableLinearLayoutManager(this.context)
            setHasFixedSize(true)
            fitsSystemWindows = true
            this.adapter = adapterConfig
        }
        
        initSettings()
    }
    
    private fun initSettings() {
        // This local list shadows the field until it is assigned at the end, so the adapter never
        // sees a half-built list.
        val settingsList = ArrayList<Config>()
        // The theme id is stored as a string and parsed, so a non-numeric stored value makes
        // Integer.parseInt throw.
        val selectedTheme = getStringFromPreference(R.string.key_theme_id, "3")
        val customTheme = ThemeConstant.getCustomTheme(Integer.parseInt(selectedTheme)).themeNameRes
        val screenSelectedTime = getIntFromPreference(R.string.key_selected_screen_time, 10)
        
        // Only 5, 10, 15, 30 and 60 have labels; any other stored value, such as 20, shows the 10
        // label.
        val screentimeName = when (screenSelectedTime) {
            5 -> getString(R.string.menu_screentime_5)
            10 -> getString(R.string.menu_screentime_10)
            15 -> getString(R.string.menu_screentime_15)
            30 -> getString(R.string.menu_screentime_30)
            60 -> getString(R.string.menu_screentime_60)
            else -> getString(R.string.menu_screentime_10)
        }
        
        val secondMovement = getStringFromPreference(R.string.key_selected_second_movement, getString(R.string.menu_second_movement_one_sec))
        val batteryDisplay = getStringFromPreference(R.string.key_selected_battery_displayed, getString(R.string.menu_battery_hidden))
        val ambientModeMinimal = getStringFromPreference(R.string.key_selected_ambient_mode, getString(R.string.menu_ambient_mode_minimal))
        
        // Premium only when the stored value is exactly "1"; a missing key reads as "0".
        val isPremium: Boolean = "1" == PreferencesManager.getValue(this.applicationContext, applicationContext.getString(R.string.key_premium), "0");
        
        // Row order defines positions for onItemClick: header 0, themes 1, screen time 2, second
        // movement 3, battery 4, complications 5, ambient 6, more dials 7, then premium 8 and
        // promotion 9 only for non-premium users.
        settingsList.add(Config(0, 0, 0, R.string.menu_main_title, null, null, false, false, TYPE_HEADER))
        settingsList.add(Config(0, R.drawable.ic_color_palette, 0, R.string.menu_main_themes, null,
                getString(customTheme)))
        settingsList.add(Config(0, R.drawable.ic_brightness, 0, R.string.menu_main_screentime, null,
                screentimeName))
        settingsList.add(Config(0, R.drawable.ic_complications_off, 0, R.string.menu_main_second_movement, null,
                secondMovement, config_id = "menu_main_second_movement"))
        // The battery icon depends on whether the stored label equals the show label; anything
        // else, including the hidden default, gets the off icon.
        settingsList.add(Config(0, if (batteryDisplay == applicationContext.getString(R.string.menu_battery_show)) R.drawable.ic_battery_on else R.drawable.ic_battery_off, 0, R.string.menu_main_battery, null,
                batteryDisplay, isPremium, config_id = "menu_main_battery"))
        settingsList.add(Config(0, R.drawable.ic_add_circle_outline, 0, R.string.menu_main_complications, null, null,
                isPremium, config_id = "menu_main_complications"))
        // The minimal label picks the off icon; any other stored label picks the on icon.
        settingsList.add(Config(0, (if (ambientModeMinimal == applicationContext.getString(R.string.menu_ambient_mode_minimal))
            R.drawable.ic_complications_off
        else R.drawable.ic_complications_on), 0, R.string.menu_main_ambient_mode, null,
                ambientModeMinimal, isPremium, config_id = "menu_main_ambient_mode"))
        settingsList.add(Config(0, R.drawable.ic_more, 0, R.string.menu_main_more_dials, null, "",
                config_id = "menu_main_more_dials"))
        if (!isPremium) {
            settingsList.add(Config(0, R.drawable.ic_buy, 0, R.string.menu_main_premium, config_id = "menu_main_buy_premium"))
            settingsList.add(Config(0, R.drawable.gift_icon, 0, R.string.setting_promotion))
        }
        // Trailing row added after all menu entries; clicks on it land in onItemClick's default
        // case.
        settingsList.add(Config(0))
        
        this.settingsList = settingsList
        adapterConfig.setConfigOptions(settingsList)
    }
    
    /**
     * The premium flag is only ever set to "1" here, never cleared, and the menu is rebuilt either
     * way, so the premium and promotion rows disappear once a purchase is seen.
     */
    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {
        if (iabManager.hasPremiumPurchased()) {
            PreferencesManager.setValue(this, getString(R.string.key_premium), "1")
        }
        initSettings()
    }
    
    override fun onSetupFinished() {
        Log.d(TAG, "billing client: setup finished")
    }
    
    override fun onDestroy() {
        // The billing connection is closed before the superclass teardown.
        iabManager.closeConnection()
        super.onDestroy()
    }
    
    override fun onItemClick(position: Int, item: Config) {
        // The untitled trailing row goes to the default case: with premium it stands at position 8.
        when (if (item.title_res == null) -1 else position - 1) {
            
            0 -> addFragment(SettingsFragment.newInstance(REQ_THEME), SettingsFragment::class.java.simpleName, true, true)
            
            1 -> addFragment(WarningDialogFragment.newInstance(), WarningDialogFragment::class.java.simpleName, true, true)
            
            2 -> addFragment(SettingsFragment.newInstance(REQ_SEC_MOVEMENT), SettingsFragment::class.java.simpleName, true, true)
            
            3 -> {
                // The preference stores the displayed label itself; a stored hidden label or a
                // missing key becomes the show label, and any other value becomes the hidden
                // label.
                val displayedBattery = applicationContext.getString(
                        if (PreferencesManager.getValue(applicationContext
                                        , applicationContext.getString(R.string.key_selected_battery_displayed)
                                        , applicationContext.getString(R.string.menu_battery_hidden)) ==
                                applicationContext.getString(R.string.menu_battery_hidden))
                            R.string.menu_battery_show
                        else
                            R.string.menu_battery_hidden
                )
                PreferencesManager.setValue(applicationContext, applicationContext.getString(R.string.key_selected_battery_displayed), displayedBattery)
                // Rebuilds the menu and sends the battery setting id to the watch.
                onSettingOptionChanged(ThemeConstant.requestBatteryDisplayed)
                adapterConfig.setConfigOptions(settingsList)
            }
            
            4 -> startActivity(Intent(this, ComplSetupActivity::class.java))
            
            5 -> {
                // Same toggle pattern as the battery row: a stored minimal label or a missing key
                // becomes full, and any other value becomes minimal.
                val ambientMode = if (PreferencesManager.getValue(applicationContext
                                , applicationContext.getString(R.string.key_selected_ambient_mode)
                                , getString(R.string.menu_ambient_mode_minimal)) ==
                        getString(R.string.menu_ambient_mode_minimal))
                    getString(R.string.menu_ambient_mode_full)
                else
                    getString(R.string.menu_ambient_mode_minimal)
                PreferencesManager.setValue(applicationContext, applicationContext.getString(R.string.key_selected_ambient_mode), ambientMode)
                // The new mode is logged in lower case.
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this)).logAmbientMode(ambientMode.toLowerCase())
                onSettingOptionChanged(ThemeConstant.requestAmbientMode)
                adapterConfig.setConfigOptions(settingsList)
            }
            
            6 -> openOtherDialPlayStorePage()
            
            // Cases 7 and 8 are reachable only without premium, because only then do the buy and
            // promotion rows sit at positions 8 and 9.
            7 -> {
                iabManager.initiatePremiumPurchase(this)
            }
            
            8 -> {
                takeToPromotionScreen()
            }
            
            else -> Toast.makeText(applicationContext, "Tap on setting item", Toast.LENGTH_LONG).show()
        }
    }
    
    private fun takeToPromotionScreen() {
        // The result arrives in onActivityResult, which rebuilds the menu.
        startActivityForResult(Intent(this, PromotionInputActivity::class.java), REQ_PROMOTION)
    }
    
    private fun openOtherDialPlayStorePage() {
        try {
            // Opens the developer page of the store; when nothing can handle the view intent, a
            // toast is shown instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789")))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(applicationContext, "Unable to load, Please try again later!", Toast.LENGTH_LONG).show()
        }
    }
    
    private fun getStringFromPreference(stringResId: Int, defaultValue: String): String {
        return PreferencesManager.getValue(applicationContext, applicationContext.getString(stringResId), defaultValue)
    }
    
    private fun getIntFromPreference(resId: Int, defaultValue: Int): Int {
        return PreferencesManager.getValue(applicationContext, applicationContext.getString(resId), defaultValue)
    }
    
    /**
     * Fragments go into R.id.fragment_holder; using the tag as the back-stack name lets the back
     * key undo the transaction. commit schedules the change rather than applying it at once.
     */
    override fun addFragment(fragment: Fragment, tag: String, addToBackStack: Boolean, replace: Boolean) {
        supportFragmentManager.beginTransaction().apply {
            if (replace) {
                replace(R.id.fragment_holder, fragment, tag)
            } else {
                add(R.id.fragment_holder, fragment, tag)
            }
            if (addToBackStack) addToBackStack(tag)
            commit()
        }
    }
    
    /**
     * Always refreshes the menu; a non-negative setting type is also sent to the watch, while a
     * negative one only refreshes.
     */
    override fun onSettingOptionChanged(settingType: Int) {
        initSettings()
        if (settingType >= 0)
            updateConfigDataItem(settingType)
    }
    
    /**
     * The payload carries the setting id and the flag value read before toggling. For example,
     * with "0" stored, "0" is sent and "1" is stored, so two sends in a row with the same id still
     * differ.
     */
    private fun updateConfigDataItem(id: Int) {
        val config = DataMap()
        config.putInt("id", id)
        // the stored flag is toggled on every send
        val ensureFlag = PreferencesManager.getValue(this, getString(R.string.key_ensure_flag), "0")
        PreferencesManager.setValue(this, getString(R.string.key_ensure_flag), if (ensureFlag == "0") "1" else "0")
        config.putString("EnsureFlag", ensureFlag)
        // DataSender is given the "/info_path" path with this map and started.
        val task = DataSender("/info_path", config, applicationContext)
        task.start()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rebuilds the menu on every returned result, whatever the request or result code.
        initSettings()
    }

    companion object {
        /**
         * Name of the intent extra read in onCreate, holding the package id for the store page.
         */
        const val KEY_URL = "url"
    }
}
