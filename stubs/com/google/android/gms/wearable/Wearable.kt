/*
 * Stand-in for the Wear data layer (com.google.android.gms.wearable). The library is served, but
 * its data layer runs inside Google Play services, which these machines lack. Here each
 * application is one node: an item put on it is delivered to that node's listeners, on the main
 * thread.
 */
package com.google.android.gms.wearable

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.google.android.gms.common.api.Api
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Gives each application context one shared DataClient; a put posts one changed event to its
 * listeners and returns an already complete task, but keeps no item, unlike Play services.
 */
object Wearable {
    @JvmField
    val API = Api("Wearable.API")

    private val nodes = WeakHashMap<Context, DataClient>()

    @JvmStatic
    fun getDataClient(context: Context): DataClient {
        synchronized(nodes) {
            return nodes.getOrPut(context.applicationContext) { DataClient() }
        }
    }
}

class DataClient internal constructor() {

    interface OnDataChangedListener {
        fun onDataChanged(dataEvents: DataEventBuffer)
    }

    private val listeners = CopyOnWriteArrayList<OnDataChangedListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: OnDataChangedListener): Task<Void> {
        listeners.add(listener)
        return Tasks.forResult(null)
    }

    fun removeListener(listener: OnDataChangedListener): Task<Boolean> {
        return Tasks.forResult(listeners.remove(listener))
    }

    fun putDataItem(request: PutDataRequest): Task<DataItem> {
        val item = DataItem(request.uri, request.dataMap)
        mainHandler.post {
            val events = DataEventBuffer(listOf(DataEvent(DataEvent.TYPE_CHANGED, item)))
            for (listener in listeners) listener.onDataChanged(events)
        }
        return Tasks.forResult(item)
    }
}

class DataMap {
    private val values = HashMap<String, Any>()

    fun putInt(key: String, value: Int) {
        values[key] = value
    }

    fun getInt(key: String): Int = values[key] as? Int ?: 0

    fun putString(key: String, value: String) {
        values[key] = value
    }

    fun getString(key: String): String? = values[key] as? String

    fun putAll(dataMap: DataMap) {
        values.putAll(dataMap.values)
    }
}

class PutDataRequest internal constructor(val uri: Uri, internal val dataMap: DataMap)

class PutDataMapRequest private constructor(val uri: Uri) {
    val dataMap = DataMap()

    fun asPutDataRequest(): PutDataRequest = PutDataRequest(uri, DataMap().apply { putAll(dataMap) })

    companion object {
        @JvmStatic
        fun create(path: String): PutDataMapRequest {
            return PutDataMapRequest(Uri.Builder().scheme("wear").authority("local").path(path).build())
        }
    }
}

class DataItem internal constructor(val uri: Uri, internal val dataMap: DataMap)

class DataMapItem private constructor(val uri: Uri, val dataMap: DataMap) {
    companion object {
        @JvmStatic
        fun fromDataItem(dataItem: DataItem): DataMapItem = DataMapItem(dataItem.uri, dataItem.dataMap)
    }
}

class DataEvent(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
    }
}

class DataEventBuffer(private val events: List<DataEvent>) : Iterable<DataEvent> by events
