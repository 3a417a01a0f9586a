/*
 * Stand-in for Google Play's billing client in its older API (Purchase.getSku, queryPurchases,
 * SkuDetails, billing-ktx's acknowledgePurchase), which no registry serves here. Only the members
 * that the app calls. It answers unpaid: the connection succeeds, there are no products and no
 * purchases, and a billing flow never completes a purchase. What it answers comes from
 * BillingClient.store, which only tests replace.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val price: String, val priceAmountMicros: Long)

class Purchase(val sku: String, val purchaseState: Int, val purchaseToken: String, val isAcknowledged: Boolean) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(private val billingResult: BillingResult, val purchasesList: List<Purchase>?) {
        val responseCode get() = billingResult.responseCode
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

class SkuDetailsParams(val skus: List<String>, val type: String) {
    class Builder {
        private var skus = emptyList<String>()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    /**
     * What the store answers: here nothing is sold and nothing is owned.
     */
    open class Store {
        open fun skuDetails(type: String): List<SkuDetails> = emptyList()
        open fun purchases(type: String): List<Purchase> = emptyList()

        /** The purchases that a started billing flow completes: none. */
        open fun completeBillingFlow(skuDetails: SkuDetails): List<Purchase> = emptyList()
        open fun acknowledge(purchaseToken: String) {}
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    private val ok get() = BillingResult(BillingResponseCode.OK)

    /**
     * Reports OK at once on the calling thread; the real client first binds to the Play billing
     * service and reports later.
     */
    fun startConnection(stateListener: BillingClientStateListener) = stateListener.onBillingSetupFinished(ok)

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) =
        responseListener.onSkuDetailsResponse(ok, store.skuDetails(params.type).filter { it.sku in params.skus })

    fun queryPurchases(type: String) = Purchase.PurchasesResult(ok, store.purchases(type))

    /**
     * Shows no purchase screen and calls the listener before returning, and only when the store
     * completes purchases; the real client opens Play's purchase flow and reports through the
     * listener afterwards.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchases = store.completeBillingFlow(params.skuDetails)
        if (purchases.isNotEmpty()) listener.onPurchasesUpdated(ok, purchases.toMutableList())
        return ok
    }

    internal fun acknowledge(params: AcknowledgePurchaseParams): BillingResult {
        store.acknowledge(params.purchaseToken)
        return ok
    }

    companion object {
        @Volatile
        var store = Store()

        /**
         * The context is ignored here.
         */
        fun newBuilder(context: Context) = Builder()
    }
}

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult = acknowledge(params)
