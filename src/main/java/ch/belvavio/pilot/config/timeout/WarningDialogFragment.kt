/*
 * Shows a warning screen that the user can swipe away or cancel, or accept with OK, which opens
 * the settings screen for the screen-time option. The host activity must be an ActivityConfig; it
 * is kept as Iactivity from onCreate and later used to add the settings fragment. Every way out of
 * the screen pops the top entry of the host's back stack.
 */
package ch.belvavio.pilot.config.timeout

import android.os.Bundle
import ch.belvavio.pilot.widget.CircledImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.wear.widget.SwipeDismissFrameLayout

import ch.belvavio.pilot.R
import ch.belvavio.pilot.config.ActivityConfig
import ch.belvavio.pilot.config.Iactivity
import ch.belvavio.pilot.config.REQ_SCREEN_TIME
import ch.belvavio.pilot.config.settings.SettingsFragment

class WarningDialogFragment : Fragment() , View.OnClickListener  {
    private lateinit var iActivity: Iactivity
    private lateinit var rootView: View

    /**
     * Swiping the screen away does the same as the cancel button.
     */
    private val mCallback = object : SwipeDismissFrameLayout.Callback() {
        override fun onDismissed(layout: SwipeDismissFrameLayout) {
            removeSelf()
        }
    }

    companion object {
        fun newInstance(): WarningDialogFragment {
            return WarningDialogFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host is any other activity.
        iActivity = activity as ActivityConfig
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val swipeLayout = SwipeDismissFrameLayout(activity)
        // The layout is inflated without attaching so that the swipe layout's params apply, then
        // added by hand as its only child.
        rootView = inflater.inflate(R.layout.fragment_warning_dialog, swipeLayout, false)
        swipeLayout.addView(rootView)
        swipeLayout.addCallback(mCallback)
        return swipeLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so requireView returns the swipe layout and both buttons
        // can be found inside it.
        initView()
    }

    private fun initView() {
        requireView().findViewById<CircledImageView>(R.id.btn_ok).setOnClickListener(this)
        requireView().findViewById<CircledImageView>(R.id.btn_cancel).setOnClickListener(this)
    }

    private fun removeSelf() {
        // Does nothing once the fragment is detached, since activity is then null.
        activity?.supportFragmentManager?.popBackStackImmediate()
     }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_cancel -> {
                removeSelf()
            }
            R.id.btn_ok -> {
                // The immediate pop finishes before the settings fragment is added, so it removes
                // this screen's entry and not the new one.
                removeSelf()
                val fragment = SettingsFragment.newInstance(REQ_SCREEN_TIME)
                val fragmentName: String = SettingsFragment::class.java.simpleName
                iActivity.addFragment(fragment, fragmentName, true, true)
            }
        }

    }
}
