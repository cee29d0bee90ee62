/*
 * Manages in-app billing for a single premium item through the Play Billing client. Construction
 * connects the client, and a successful setup notifies the listener and loads the existing
 * purchases. onPurchasesUpdated rebuilds purchasedList from each purchase update, and
 * hasPremiumPurchased reads that list. Purchase requests go through executeRequest, which
 * reconnects first when the client is not ready. hasFreeTrial only compares the time since first
 * install with trialPeriod and does not use billing.
 */
package ch.belvavio.pilot.billing

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.math.abs

class BillingManager(
    private val appContext: Context,
    private val billingUpdatesListener: BillingUpdatesListener
) : PurchasesUpdatedListener {
    private val tag = javaClass.simpleName

    /**
     * This instance is the purchase listener, so purchase updates arrive in onPurchasesUpdated,
     * and so do the results of the startup query.
     */
    internal val billingClient = BillingClient.newBuilder(appContext)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Holds only SKUs whose state is PURCHASED, so pending purchases do not unlock premium; it is
     * rebuilt on every update.
     */
    private val purchasedList = arrayListOf<String>()

    /**
     * Callback executed on startup: notifies the listener and loads the current in-app purchases.
     */
    private val purchasedQueryRunnable = object : Runnable {
        override fun run() {
            billingUpdatesListener.onSetupFinished()
            // The result may be null, hence the safe call; a non-OK result leaves purchasedList as
            // it was.
            val purchaseResult: Purchase.PurchasesResult? = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (purchaseResult?.responseCode == BillingResponseCode.OK) {
                onPurchasesUpdated(purchaseResult.billingResult, purchaseResult.purchasesList)
            }
        }
    }

    companion object {
        private const val testSku ="android.test.purchased"
        val premiumSku = "pilot_premium"
        val trialPeriod = 86400000L // 1 day in milli-sec.
    }

    init {
        // Starts the connection at construction, so onSetupFinished reaches the listener only
        // after a setup that returns OK.
        startServiceConnection(purchasedQueryRunnable)
    }

    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult?) {
                var errMsg = ""
                // Only these three codes produce a toast; DEVELOPER_ERROR is only logged, and any
                // other non-OK code passes silently.
                when (billingResult?.responseCode) {
                    BillingResponseCode.BILLING_UNAVAILABLE -> errMsg = "BILLING_UNAVAILABLE"
                    BillingResponseCode.SERVICE_UNAVAILABLE -> errMsg = "SERVICE_UNAVAILABLE"
                    BillingResponseCode.FEATURE_NOT_SUPPORTED -> errMsg = "FEATURE_NOT_SUPPORTED"
                    BillingResponseCode.DEVELOPER_ERROR -> Log.e(tag, "onBillingSetupFinished: DEVELOPER_ERROR")
                }
                if (!TextUtils.isEmpty(errMsg))
                    Toast.makeText(appContext, errMsg, Toast.LENGTH_SHORT).show()

                // A failed setup drops the queued request without retrying it.
                if (billingResult?.responseCode == BillingResponseCode.OK)
                    executeOnSuccess?.run()
            }

            // The connection is not restored here; executeRequest reconnects later because isReady
            // is then false.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        // Clearing first means a non-OK result or null purchases leaves hasPremiumPurchased false,
        // and the listener is not called in that case.
        purchasedList.clear()

        if (billingResult?.responseCode == BillingResponseCode.OK && purchases != null) {
            purchases.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
                    purchasedList.add(purchase.sku)
            }
            // The listener receives every purchase, including pending ones, not just the filtered
            // SKUs.
            billingUpdatesListener.onPurchasesUpdated(purchases as ArrayList<Purchase>)
        }
    }

    /**
     * Start the purchase flow for the premium item
     */
    private fun initiatePurchaseFlow(activity: Activity, skuId: String, billingType: String) {
        // Wrapping the query in a Runnable lets executeRequest run it at once or after a
        // reconnect.
        val runnable = Runnable {
            val skuList = ArrayList<String>()
            skuList.add(premiumSku)
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(SkuType.INAPP)
            billingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>) {
                    // Only the first returned detail is checked, and the flow launches only if it
                    // is premiumSku; an empty list launches nothing.
                    if (list.isNotEmpty()) {
                        val skuDetails = list[0]
                        when (skuDetails.sku) {
                            premiumSku -> {
                                val flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setOldSku(null)
                                    .build()
                                billingClient.launchBillingFlow(activity, flowParams)
                            }
                        }
                    }
                }
            })
        }
        executeRequest(runnable)
    }

    /**
     * Runs the request directly if the billing client is connected, otherwise starts the
     * connection again and runs the request once the setup succeeded
     */
    private fun executeRequest(executor: Runnable) {
        if (billingClient.isReady)
            executor.run()
        else
            startServiceConnection(executor)
    }

    /**Connection utilities*/
    fun closeConnection() {
        // Ending the connection is skipped when the client is not ready.
        if (billingClient.isReady)
            billingClient.endConnection()
    }

    fun initiatePremiumPurchase(activity: Activity?) {
        // A null activity makes the call a no-op.
        if (activity != null)
            initiatePurchaseFlow(activity, premiumSku, BillingClient.SkuType.INAPP)
    }

    fun hasPremiumPurchased(): Boolean {
        // Returns false until the startup query or a purchase update has filled the list.
        return purchasedList.contains(premiumSku)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun hasFreeTrial(): Boolean {
        // Throws NameNotFoundException if no package with this name is installed.
        val pInfo = appContext.packageManager.getPackageInfo("ch.belvavio.pilot", 0)
        val firstInstall = pInfo.firstInstallTime
        val lastUpdate = pInfo.lastUpdateTime

        // abs keeps the difference positive if the clock is behind the install time. For example,
        // an install 3 hours ago gives 10800000 < 86400000, so the result is true; after 25 hours
        // it is false.
        val diff = abs(System.currentTimeMillis() - firstInstall)

        return (diff < trialPeriod)
    }


    /**
     * Listeners
     */
    interface BillingUpdatesListener {
        fun onSetupFinished()
        fun onPurchasesUpdated(purchaseList: ArrayList<Purchase>)
    }
}
