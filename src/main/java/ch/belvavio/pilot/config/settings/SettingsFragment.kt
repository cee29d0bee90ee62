/*
 * Shows one list of setting options chosen by a request code, lets the user pick one, saves the
 * pick and closes itself. newInstance puts the code into the arguments, and onCreate reads it,
 * gives ConfigAdapter the matching list and registers this fragment as its click listener.
 * onCreateView wraps the layout in a SwipeDismissFrameLayout, and onViewCreated sets the
 * application context before the list is built. A tap reaches onItemClick, which stores the choice
 * in preferences, may log it to Firebase, tells the host through Iactivity and pops the back
 * stack.
 */
package ch.belvavio.pilot.config.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.wear.widget.SwipeDismissFrameLayout
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import ch.belvavio.pilot.R
import ch.belvavio.pilot.complications.ComplSetupActivity
import ch.belvavio.pilot.config.Config
import ch.belvavio.pilot.config.ConfigAdapter
import ch.belvavio.pilot.config.Iactivity
import ch.belvavio.pilot.config.ItemClickListener
import ch.belvavio.pilot.config.REQ_COMPLIC
import ch.belvavio.pilot.config.REQ_SCREEN_TIME
import ch.belvavio.pilot.config.REQ_SEC_MOVEMENT
import ch.belvavio.pilot.config.REQ_THEME
import ch.belvavio.pilot.config.screenTimes
import ch.belvavio.pilot.config.secondMovements
import ch.belvavio.pilot.config.themesList
import ch.belvavio.pilot.config.theme.ThemeConstant
import ch.belvavio.pilot.firebase.FirebaseEventLogger
import ch.belvavio.pilot.utility.PreferencesManager

import com.google.firebase.analytics.FirebaseAnalytics

class SettingsFragment : Fragment(), ItemClickListener<Config> {
    private lateinit var appContext: Context
    private lateinit var iActivity: Iactivity

    private val TAG = javaClass.getSimpleName()

    // config adapter
    private val adapterConfig = ConfigAdapter()
    /**
     * Stays -1 when no arguments are set, which matches no branch in onCreate or onItemClick.
     */
    private var requestCode = -1
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            requestCode = it.getInt(requestedItem)
        }
        activity?.let {
            // The host must implement Iactivity or this cast throws; onItemClick needs iActivity
            // set here.
            iActivity = it as Iactivity
        }
        // Only REQ_THEME, REQ_SCREEN_TIME and REQ_SEC_MOVEMENT fill the list. Any other code,
        // including REQ_COMPLIC which onItemClick handles, gets an empty list.
        val configs: ArrayList<Config> = when (requestCode) {
            REQ_THEME -> themesList
            REQ_SCREEN_TIME -> screenTimes
            REQ_SEC_MOVEMENT -> secondMovements
            else -> ArrayList()
        }
        adapterConfig.setConfigOptions(configs)
        adapterConfig.itemClickListener = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The swipe layout is the returned root, so a swipe across the whole screen dismisses the
        // fragment through mCallback.
        val swipeLayout = SwipeDismissFrameLayout(activity)
        // attachToRoot is false because addView below attaches it, and attaching a view that
        // already has a parent would throw.
        rootView = inflater.inflate(R.layout.fragment_settings, swipeLayout, false)

        swipeLayout.addView(rootView)
        swipeLayout.addCallback(mCallback)
        return swipeLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // appContext must be set before initView and before any click, since both read it.
        appContext = view.context.applicationContext
        adapterConfig.setContext(appContext)
        initView()
    }

    private val mCallback = object : SwipeDismissFrameLayout.Callback() {
        override fun onDismissed(layout: SwipeDismissFrameLayout) {
            removeSelf()
        }
    }

    private fun initView() {
        val recyclerView = view!!.findViewById<WearableRecyclerView>(R.id.settingRecyclerView)
        recyclerView.layoutManager = WearableLinearLayoutManager(appContext)
        recyclerView.setHasFixedSize(true)
        recyclerView.setFitsSystemWindows(true)
        recyclerView.adapter = adapterConfig
    }

    private fun removeSelf() {
        activity?.let {
            // Pops immediately, so this fragment is gone before the method returns; it does
            // nothing if the back stack is empty.
            it.getSupportFragmentManager()?.popBackStackImmediate()
        }
    }

    override fun onItemClick(position: Int, item: Config) {
        when (requestCode) {
            REQ_SCREEN_TIME -> {
                // Example: an item with num_value 15 stores 15 under the screen-time key, logs
                // "15" and notifies with id 20.
                PreferencesManager.setValue(appContext, appContext.getString(R.string.key_selected_screen_time), item.num_value)
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(requireContext())).logScreenTime(item.num_value.toString())
                iActivity.onSettingOptionChanged(ThemeConstant.requestScreenTime)
            }
            REQ_SEC_MOVEMENT -> {
                // Stores the resolved title text rather than the resource id, so the saved value
                // depends on the locale active at the time of the tap.
                PreferencesManager.setValue(appContext, appContext.getString(R.string.key_selected_second_movement), item.title_res?.let { getString(it) } ?: "")
                iActivity.onSettingOptionChanged(ThemeConstant.requestSecondMovement)
            }
            REQ_COMPLIC -> {
                startActivity(Intent(appContext, ComplSetupActivity::class.java))
            }
            REQ_THEME -> {
                // Rows are offset by one: row 1 maps to themeList[0] (themeId 1), and row 9 maps
                // to themeList[8] (themeId 9).
                val customTheme = ThemeConstant.themeList[position - 1]
                PreferencesManager.setValue(appContext, appContext.getString(R.string.key_theme_id), customTheme.themeId.toString())
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(requireContext())).logColor(requireContext().getString(customTheme.themeNameRes))
                // The id sent on is the themeId itself (1 to 9), which lies inside
                // ThemeConstant.themeSelectionRange.
                iActivity.onSettingOptionChanged(customTheme.themeId)
            }
        }
        // Runs for every request code, including codes that match no branch, so any tap closes the
        // list.
        removeSelf()
    }

    companion object {
        private const val requestedItem = "requested_item"

        /**
         * Use this instead of the constructor, because onCreate reads the request code only from
         * these arguments, which survive fragment recreation.
         */
        fun newInstance(requestCode: Int): SettingsFragment {
            val settingsFragment = SettingsFragment()

            val bundle = Bundle()
            bundle.putInt(requestedItem, requestCode)
            settingsFragment.arguments = bundle
            return settingsFragment
        }
    }
}
