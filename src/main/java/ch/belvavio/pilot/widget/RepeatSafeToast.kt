/*
 * Shows long toasts but skips any text already shown within the last millisecond, tracking show
 * times per text in one map shared by both synchronized overloads.
 */
package ch.belvavio.pilot.widget

import android.content.Context
import android.widget.Toast

object RepeatSafeToast {

    private val lastShown = HashMap<String, Long>()

    private fun isRecent(any: Any): Boolean {
        val previous = lastShown[any]
        // Skipped when last shown at most 1 ms earlier: a toast shown at 1000 blocks a call at
        // 1001, while a call at 1002 shows.
        return previous != null && previous + 1 >= System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, resId: Int) {
        // Entries are keyed by the resolved text, so look the resource up the same way
        val text = context.getString(resId)
        if (isRecent(text)) return
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        lastShown[text] = System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, msg: String) {
        if (isRecent(msg)) return
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        lastShown[msg] = System.currentTimeMillis()
    }
}
