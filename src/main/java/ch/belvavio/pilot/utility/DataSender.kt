package ch.belvavio.pilot.utility

import android.content.Context
import android.util.Log

import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

import java.util.concurrent.ExecutionException

/**
 * Puts dataMap as a data item at path through the Wear data layer, off the main thread; the watch
 * face's engine listens for it.
 */
class DataSender(private val path: String, private val dataMap: DataMap, private val context: Context) : Thread() {

    private val TAG = javaClass.simpleName

    override fun run() {
        val request = PutDataMapRequest.create(path)
        request.dataMap.putAll(dataMap)
        try {
            val dataItem = Tasks.await(Wearable.getDataClient(context).putDataItem(request.asPutDataRequest()))
            Log.d(TAG, "data item put: ${dataItem.uri}")
        } catch (e: ExecutionException) {
            Log.e(TAG, "data item not put", e)
        } catch (e: InterruptedException) {
            Log.e(TAG, "data item not put", e)
        }
    }
}
