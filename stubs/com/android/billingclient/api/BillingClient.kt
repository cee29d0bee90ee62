/*
 * Stand-in for the Play Billing client: no served version has the API that BillingManager calls.
 * It answers unpaid: the connection succeeds, no purchase is owned, the details of each asked
 * product come back, and a purchase flow opens the store's purchase screen and ends without a
 * purchase. Only a test's own call (grantPurchaseForTest) gives it a purchase. Every callback comes
 * later on the main thread, never inside the call.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val DEVELOPER_ERROR = 5
        const val FEATURE_NOT_SUPPORTED = -2
        const val USER_CANCELED = 1
        const val OK = 0
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient {
            return BillingClient(requireNotNull(listener) { "a PurchasesUpdatedListener is required" })
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val ownedPurchases = ArrayList<Purchase>()

    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        mainHandler.post {
            isReady = true
            connectedClients.add(this)
            stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        isReady = false
        connectedClients.remove(this)
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        return Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), ArrayList(ownedPurchases))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, detailsListener: SkuDetailsResponseListener) {
        val details = params.skusList.mapTo(ArrayList()) { SkuDetails(it, params.skuType) }
        mainHandler.post { detailsListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        activity.startActivity(
            Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE).putExtra(EXTRA_SKU, params.skuDetails.sku)
        )
        mainHandler.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        const val ACTION_PURCHASE = "com.android.vending.billing.PURCHASE"
        const val STORE_PACKAGE = "com.android.vending"
        const val EXTRA_SKU = "sku"

        private val connectedClients = ArrayList<BillingClient>()

        fun newBuilder(context: Context): Builder = Builder(context)

        /**
         * For tests only: the store reports a completed purchase of sku to each connected client.
         */
        fun grantPurchaseForTest(sku: String) {
            for (client in ArrayList(connectedClients)) {
                val purchase = Purchase(sku, Purchase.PurchaseState.PURCHASED)
                client.ownedPurchases.add(purchase)
                client.mainHandler.post {
                    client.listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), arrayListOf(purchase))
                }
            }
        }
    }
}

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult?)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?)
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>)
}
