package ch.belvavio.pilot.complications

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.complications.ProviderInfoRetriever
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import ch.belvavio.pilot.MyWatchFace
import ch.belvavio.pilot.R
import ch.belvavio.pilot.widget.CircledImageView
import java.util.concurrent.Executors

/**
 * The Activity for choosing the complication providers of the watch face's left, right and
 * bottom complications.
 */
class ComplSetupActivity : AppCompatActivity(), View.OnClickListener {

    private val TAG: String = javaClass.simpleName

    /**
     * Retrieves the current providers of the watch face complications.
     */
    private var mProviderInfoRetriever: ProviderInfoRetriever? = null
    private lateinit var mWatchFaceComponentName: ComponentName
    /**
     * Id of Complication currently being edited (will either be 1-3 for left, right, and bottom).
     */
    private var selectedComplicationId: Int = -1

    private val mDefaultAddComplicationDrawable = R.drawable.add_complication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complications)

        findViewById<CircledImageView>(R.id.leftComplicationBg)!!.setOnClickListener(this)
        findViewById<CircledImageView>(R.id.rightComplicationBg)!!.setOnClickListener(this)
        findViewById<CircledImageView>(R.id.bottomComplicationBg)!!.setOnClickListener(this)

        mWatchFaceComponentName = ComponentName(applicationContext, MyWatchFace::class.java)

        // Sets up the provider info retriever, which is used to retrieve complication information.
        mProviderInfoRetriever = ProviderInfoRetriever(applicationContext, Executors.newCachedThreadPool())
        mProviderInfoRetriever?.init()
        retrieveInitialComplicationsData()
    }

    /**
     * Asynchronous request for the current provider of each complication.
     */
    private fun retrieveInitialComplicationsData() {
        val watchFaceComplicationIds = getComplicationIds()

        mProviderInfoRetriever?.retrieveProviderInfo(object : ProviderInfoRetriever.OnProviderInfoReceivedCallback() {

            override fun onProviderInfoReceived(
                watchFaceComplicationId: Int,
                complicationProviderInfo: ComplicationProviderInfo?
            ) {
                Log.d(TAG, "onProviderInfoReceived: $complicationProviderInfo")

                updateComplicationViews(watchFaceComplicationId, complicationProviderInfo)
            }

        },
            mWatchFaceComponentName, *watchFaceComplicationIds
        )
    }

    /**
     * Sets up the icon and background of the view belonging to the complication.
     */
    private fun updateComplicationViews(watchFaceComplicationId: Int, provider: ComplicationProviderInfo?) {
        Log.d(TAG, "updateComplicationViews(): id: $watchFaceComplicationId")
        Log.d(TAG, "\tinfo: $provider")
        when(watchFaceComplicationId) {

            LEFT_COMPLICATION_ID -> {
                val complicationImage = findViewById<AppCompatImageView>(R.id.leftImageView)
                val backgroundImage = findViewById<CircledImageView>(R.id.leftComplicationBg)

                setVisibilityAndIcon(complicationImage!!, backgroundImage!!, provider)
            }
            RIGHT_COMPLICATION_ID -> {
                val complicationImage = findViewById<AppCompatImageView>(R.id.rightImageView)
                val backgroundImage = findViewById<CircledImageView>(R.id.rightComplicationBg)

                setVisibilityAndIcon(complicationImage!!, backgroundImage!!, provider)
            }
            BOTTOM_COMPLICATION_ID -> {
                val complicationImage = findViewById<AppCompatImageView>(R.id.bottomImageView)
                val backgroundImage = findViewById<CircledImageView>(R.id.bottomComplicationBg)

                setVisibilityAndIcon(complicationImage!!, backgroundImage!!, provider)
            }
        }
    }

    /**
     * Adds/updates icon in center of complication.
     * @param complicationImage View that contains icon.
     * @param backgroundImage Background of the complication.
     * @param providerInfo Information about complication provider
     */
    private fun setVisibilityAndIcon(
        complicationImage: ImageView, backgroundImage: CircledImageView,
        providerInfo: ComplicationProviderInfo?
    ) {
        if (providerInfo != null) {
            complicationImage.setImageIcon(providerInfo.providerIcon)

            backgroundImage.setImageResource(R.drawable.added_complication)
        } else {
            complicationImage.setImageDrawable(getDrawable(R.drawable.add_complication))
            backgroundImage.setImageDrawable(null)
            backgroundImage.setCircleColor(Color.parseColor("#494949")) // Compl. BK
            complicationImage.imageTintList = null
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.leftComplicationBg -> launchComplicationHelperActivity(ComplicationLocation.LEFT)
            R.id.rightComplicationBg -> launchComplicationHelperActivity(ComplicationLocation.RIGHT)
            R.id.bottomComplicationBg -> launchComplicationHelperActivity(ComplicationLocation.BOTTOM)
        }
    }

    /**
     * Launches the helper class, {@link ComplicationHelperActivity}, to choose the provider
     * of the complication.
     * @param complicationLocation LEFT, RIGHT, or BOTTOM complication location.
     */
    private fun launchComplicationHelperActivity(complicationLocation: ComplicationLocation) {

        selectedComplicationId = getComplicationId(complicationLocation)

        val supportedTypes =
            getSupportedComplicationTypes(complicationLocation)

        startActivityForResult(
            ComplicationHelperActivity.createProviderChooserHelperIntent(
                applicationContext,
                mWatchFaceComponentName,
                selectedComplicationId,
                *supportedTypes
            ),
            REQUEST_COMPLICATION_CONFIGURATION_CODE
        )
    }

    /**
     * Callback only used when user manually updates each complication data. It is called whether
     * the user chose a complication data source or cancelled out of the selection process.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            REQUEST_COMPLICATION_CONFIGURATION_CODE -> if (resultCode == Activity.RESULT_OK && data != null)
            {
                val complicationProviderInfo = data.getParcelableExtra<ComplicationProviderInfo>(
                        "android.support.wearable.complications.EXTRA_PROVIDER_INFO")
                if (selectedComplicationId >= 0)
                    updateComplicationViews(selectedComplicationId, complicationProviderInfo)
            }
        }
    }

    override fun onDestroy() {
        mProviderInfoRetriever?.release()

        super.onDestroy()
    }

    companion object {
        private const val REQUEST_COMPLICATION_CONFIGURATION_CODE = 23456
    }
}
