/*
 * Wraps Google Play Billing for one-time (INAPP) products. start opens the connection, and
 * querySkuDetails fetches a product's details and caches them in skuMap, which launchBillingFlow
 * needs before it can start a purchase. Purchase results arrive through the client's listener, are
 * turned into KFPurchase values and go to purchaseHandler. Completed purchases that are not yet
 * acknowledged are acknowledged on a background IO scope. queryPurchases reports owned purchases
 * to its callback directly, and cleanup cancels the background scope.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import timber.log.Timber

class NewIabHelper(val context: Context) {

    /**
     * Runs the SKU queries and acknowledgements; once cleanup cancels it, further launches here do
     * not run.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * The listener gets the outcome of flows started by launchBillingFlow; enablePendingPurchases
     * lets PENDING purchases arrive that complete later.
     */
    internal val billingClient: BillingClient = BillingClient.newBuilder(context).setListener(object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
            if (billingResult.responseCode == BillingResponseCode.OK && list != null) {
                // A null handler drops the results; mapNotNull only removes null entries, since
                // acknowledgeAndTransform returns null just for a null purchase.
                purchaseHandler?.invoke(list.mapNotNull { acknowledgeAndTransform(it) })
            } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Timber.i("USER_CANCELED")
            } else {
                // Handle any other error codes.
                Timber.w("billingResult.responseCode: ${billingResult.responseCode}")
            }
        }
    }).enablePendingPurchases().build()

    /**
     * True after a setup that returns OK, false after a failed setup or a lost connection.
     */
    private var connected = false
    /**
     * Must be assigned before a billing flow finishes, or that flow's purchases are not delivered.
     */
    var purchaseHandler: ((purchases: List<KFPurchase>) -> Unit)? = null

    /**
     * success runs once setup finishes, with true only for OK; a later disconnect flips connected
     * but does not call success again.
     */
    fun start(success: (connected: Boolean) -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingResponseCode.OK) {
                    Timber.d("The BillingClient is ready. You can query purchases here.")
                    connected = true
                } else {
                    Timber.e("Cannot connect to Billing: ${billingResult.responseCode}")
                    connected = false
                }
                success(connected)
            }

            override fun onBillingServiceDisconnected() {
                Timber.e("Lost connection to Billing")
                connected = false
            }
        })
    }

    fun launchBillingFlow(activity: Activity, sku: String, success: (initiated: Boolean) -> Unit) {
        // skuMap is filled only by querySkuDetails, so the SKU must be queried before its flow can
        // launch.
        val skuDetails = skuMap[sku]

        if (skuDetails == null) {
            Timber.w("No Sku found in map: $sku")
        } else {
            val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).responseCode
            if (responseCode == BillingResponseCode.OK) {
                Timber.d("launchBillingFlow started successfully")
            } else {
                Timber.w("launchBillingFlow failed: $responseCode")
            }
            // Reports only whether the purchase screen opened; the purchase outcome comes later
            // through purchaseHandler.
            success(responseCode == BillingResponseCode.OK)
        }
    }

    /**
     * Each call replaces the whole skuMap with this one SKU's result, so querying "a" then "b"
     * leaves only "b" launchable.
     */
    fun querySkuDetails(sku: String, callback: (skuDetails: List<KFSkuDetails>?) -> Unit) {
        val skuList = listOf(sku)
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()

        ioScope.launch {
            billingClient.querySkuDetailsAsync(params) { _, skuDetails ->
                val skuMap = skuDetails?.associateBy { it.sku }
                // A null result keeps the earlier map, and the callback then receives null.
                if (skuMap != null) {
                    this@NewIabHelper.skuMap = skuMap
                }

                // Process the result.
                callback(skuDetails?.map { toKFSkuDetails(it) })
            }
        }
    }

    // Bought/Owned products
    fun queryPurchases(callback: (purchases: List<KFPurchase>?) -> Unit) {
        // Unlike the listener path, purchases read here are not acknowledged.
        val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        val resultCode = purchaseResult.responseCode
        if (resultCode == BillingResponseCode.OK) {
            Timber.d("queryPurchases started successfully")
        } else {
            Timber.w("queryPurchases failed: $resultCode")
        }

        // States come from each purchase's own purchaseState; a null list reaches the callback as
        // null.
        callback(purchaseResult.purchasesList?.map { toKFPurchase(it) })
    }

    /**
     * Also stops any acknowledgement that is still running.
     */
    fun cleanup() {
        ioScope.cancel()
    }

    /**
     * Keyed by SKU id, as associateBy builds it.
     */
    internal var skuMap: Map<String, SkuDetails> = emptyMap()

    /**
     * - update the state ('pending' or 'purchased') of the given purchased product
     * in case of 'purchase' - acknowledge this purchase to google play
     */
    private fun acknowledgeAndTransform(purchase: Purchase?): KFPurchase? {
        // A null result is removed by the caller's mapNotNull.
        if (purchase == null) return null

        // Any state other than PURCHASED or PENDING becomes UNSPECIFIED_STATE.
        val kfPurchaseState = when {
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED -> KFPurchaseState.PURCHASED
            purchase.purchaseState == Purchase.PurchaseState.PENDING -> KFPurchaseState.PENDING
            else -> KFPurchaseState.UNSPECIFIED_STATE
        }

        // Acknowledge completed purchases that have not been acknowledged yet
        if (kfPurchaseState == KFPurchaseState.PURCHASED && !purchase.isAcknowledged) {
            // Runs without waiting, so PURCHASED is returned before the acknowledgement finishes.
            performAcknowledge(purchase)
        }

        return toKFPurchase(purchase, kfPurchaseState)
    }

    /**
     * acknowledgePurchase is the suspending extension, so it has to run inside a coroutine.
     */
    private fun performAcknowledge(purchase: Purchase): Job = ioScope.launch {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
        val ackPurchaseResult = billingClient.acknowledgePurchase(acknowledgePurchaseParams.build())
        val resultCode = ackPurchaseResult.responseCode
        if (resultCode == BillingResponseCode.OK) {
            Timber.d("acknowledgePurchase started successfully")
        } else {
            Timber.w("acknowledgePurchase failed: $resultCode")
        }
    }

    /**
     * priceAmountMicros is the price times 1,000,000, so a price of 1.99 gives 1990000.
     */
    internal fun toKFSkuDetails(skuDetails: SkuDetails): KFSkuDetails = KFSkuDetails(
        sku = skuDetails.sku,
        priceText = skuDetails.price,
        priceAmount = skuDetails.priceAmountMicros,
    )

    /**
     * A given overriddenState wins; otherwise the state comes from the same mapping
     * acknowledgeAndTransform uses.
     */
    private fun toKFPurchase(purchase: Purchase, overriddenState: KFPurchaseState? = null): KFPurchase = KFPurchase(
        sku = purchase.sku,
        state = overriddenState ?: when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> KFPurchaseState.PURCHASED
            Purchase.PurchaseState.PENDING -> KFPurchaseState.PENDING
            else -> KFPurchaseState.UNSPECIFIED_STATE
        }
    )
}
