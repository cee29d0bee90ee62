/*
 * Stand-in for Google Play services' GoogleApiClient and Api (play-services-base, left out: the
 * services it connects to are not on these machines). Only the builder that ActivityConfig uses.
 */
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle

import com.google.android.gms.common.ConnectionResult

/**
 * Gathers APIs, callbacks and listeners into a client with no connect call, so none is ever
 * invoked, unlike Play services' client.
 */
class Api(val name: String)

class GoogleApiClient private constructor(
    val apis: List<Api>,
    private val connectionCallbacks: List<GoogleApiClient.ConnectionCallbacks>,
    private val failedListeners: List<GoogleApiClient.OnConnectionFailedListener>
) {

    interface ConnectionCallbacks {
        fun onConnected(connectionHint: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(private val context: Context) {
        private val apis = ArrayList<Api>()
        private val connectionCallbacks = ArrayList<ConnectionCallbacks>()
        private val failedListeners = ArrayList<OnConnectionFailedListener>()

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks): Builder = apply { connectionCallbacks.add(callbacks) }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder = apply { failedListeners.add(listener) }

        fun addApi(api: Api): Builder = apply { apis.add(api) }

        fun build(): GoogleApiClient = GoogleApiClient(apis, connectionCallbacks, failedListeners)
    }
}
