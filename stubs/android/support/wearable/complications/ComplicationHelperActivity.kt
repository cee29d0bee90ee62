/*
 * Stand-in for the Wear support library's ComplicationHelperActivity, which no registry here
 * serves. On a watch it opens the host's provider chooser; here it only builds the intent for that
 * chooser, and the tests play the chooser's answer.
 */
package android.support.wearable.complications

import android.content.ComponentName
import android.content.Context
import android.content.Intent

class ComplicationHelperActivity private constructor() {
    companion object {
        const val ACTION_START_PROVIDER_CHOOSER = "android.support.wearable.complications.ACTION_START_PROVIDER_CHOOSER"
        const val EXTRA_WATCH_FACE_COMPONENT_NAME = "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME"
        const val EXTRA_COMPLICATION_ID = "android.support.wearable.complications.EXTRA_COMPLICATION_ID"
        const val EXTRA_SUPPORTED_TYPES = "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES"

        fun createProviderChooserHelperIntent(
            context: Context, watchFace: ComponentName, watchFaceComplicationId: Int, vararg supportedTypes: Int
        ): Intent {
            return Intent(ACTION_START_PROVIDER_CHOOSER)
                .putExtra(EXTRA_WATCH_FACE_COMPONENT_NAME, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes)
        }
    }
}
