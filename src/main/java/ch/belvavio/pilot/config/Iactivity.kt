/*
 * Host activity contract: lets fragments add fragments and report changed setting ids.
 */
package ch.belvavio.pilot.config

import androidx.fragment.app.Fragment

interface Iactivity {
    fun addFragment(fragment: Fragment, tag: String, addToBackStack: Boolean = true, replace: Boolean = false)
    fun onSettingOptionChanged(id: Int)
}
