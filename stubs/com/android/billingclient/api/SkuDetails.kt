/*
 * Stand-ins for the Play Billing client's product details, their query and the purchase flow's
 * parameters (see BillingClient.kt).
 */
package com.android.billingclient.api

/**
 * Keeps only a product's id and type, where the library's SkuDetails is parsed from a JSON string;
 * both parameter classes come from builders.
 */
class SkuDetails(val sku: String, val type: String)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {

    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var skuType = BillingClient.SkuType.INAPP

        fun setSkusList(skusList: List<String>): Builder = apply { this.skusList = ArrayList(skusList) }

        fun setType(type: String): Builder = apply { skuType = type }

        fun build(): SkuDetailsParams = SkuDetailsParams(skusList, skuType)
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails, val oldSku: String?) {

    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var oldSku: String? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }

        fun setOldSku(oldSku: String?): Builder = apply { this.oldSku = oldSku }

        fun build(): BillingFlowParams {
            return BillingFlowParams(requireNotNull(skuDetails) { "the product's details are required" }, oldSku)
        }
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
