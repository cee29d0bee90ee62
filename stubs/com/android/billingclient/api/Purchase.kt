/*
 * Stand-in for the Play Billing client's Purchase (see BillingClient.kt): a product and its state.
 */
package com.android.billingclient.api

class Purchase(val sku: String, val purchaseState: Int) {

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?) {
        val responseCode: Int
            get() = billingResult.responseCode
    }
}
