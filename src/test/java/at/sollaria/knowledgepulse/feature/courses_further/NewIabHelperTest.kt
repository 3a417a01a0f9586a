/*
 * Runs NewIabHelper against the billing client's replaceable store. The default store, put back
 * after each test, connects but sells and starts nothing. store() installs one that sells
 * course_42 and returns the owned and bought purchases a test gives. details waits for its
 * callback through waitUntil, while owned reads its result right after the call.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.app.Activity

import at.sollaria.knowledgepulse.AppTest

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.SkuDetails

import java.util.concurrent.CopyOnWriteArrayList

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class NewIabHelperTest : AppTest() {

    /**
     * Lazy, so the helper is made on first use, after a test has installed its store.
     */
    private val helper by lazy { NewIabHelper(app) }
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).get() }
    /**
     * Acknowledgements can arrive on another thread while waitUntil reads this list, so it is a
     * copy-on-write list.
     */
    private val acknowledged = CopyOnWriteArrayList<String>()

    /** A store that sells one product; only tests make one. */
    private fun store(owned: List<Purchase> = emptyList(), bought: List<Purchase> = emptyList()) {
        BillingClient.store = object : BillingClient.Store() {
            // The price in micros: 4_990_000 / 1_000_000 = 4.99, matching the shown price text.
            override fun skuDetails(type: String) = listOf(SkuDetails("course_42", "4.99 EUR", 4_990_000))
            override fun purchases(type: String) = owned
            override fun completeBillingFlow(skuDetails: SkuDetails) = bought
            override fun acknowledge(purchaseToken: String) {
                acknowledged += purchaseToken
            }
        }
    }

    /**
     * Starts at null and stays null until the callback runs, so waitUntil can tell an answer apart
     * from no answer.
     */
    private fun details(sku: String): List<KFSkuDetails>? {
        var details: List<KFSkuDetails>? = null
        helper.querySkuDetails(sku) { details = it }
        waitUntil { details != null }
        return details
    }

    private fun owned(): List<KFPurchase>? {
        var owned: List<KFPurchase>? = null
        // The result is read without waiting, so the test expects this callback to have run before
        // queryPurchases returns.
        helper.queryPurchases { owned = it }
        return owned
    }

    @After
    fun unpaid() {
        // Puts back the default store so the next test does not inherit this one.
        BillingClient.store = BillingClient.Store()
    }

    @Test
    fun unpaidStoreConnectsButSellsAndStartsNothing() {
        var connected = false
        helper.start { connected = it }
        assertTrue(connected)
        assertEquals(emptyList<KFSkuDetails>(), details("course_42"))
        assertEquals(emptyList<KFPurchase>(), owned())
        var initiated: Boolean? = null
        helper.launchBillingFlow(activity, "course_42") { initiated = it }
        // The flow callback never fires for the default store, so initiated stays null.
        assertNull(initiated)
    }

    @Test
    fun boughtProductReachesTheHandlerAndOnlyThePurchasedOneIsAcknowledged() {
        // One purchase is PURCHASED with token t1 and one is PENDING with token t2; neither is
        // marked acknowledged.
        store(bought = listOf(Purchase("course_42", PurchaseState.PURCHASED, "t1", false), Purchase("course_42", PurchaseState.PENDING, "t2", false)))
        assertEquals(listOf(KFSkuDetails("course_42", "4.99 EUR", 4_990_000)), details("course_42"))
        var updates: List<KFPurchase>? = null
        helper.purchaseHandler = { updates = it }
        var initiated = false
        helper.launchBillingFlow(activity, "course_42") { initiated = it }
        assertTrue(initiated)
        // Both purchases reach the handler in order, whatever their state.
        assertEquals(listOf(KFPurchaseState.PURCHASED, KFPurchaseState.PENDING), updates!!.map { it.state })
        waitUntil { acknowledged.isNotEmpty() }
        // Only t1, the PURCHASED one, gets acknowledged; the pending t2 does not.
        assertEquals(listOf("t1"), acknowledged)
    }

    @Test
    fun ownedPurchasesMapToTheirStates() {
        store(owned = listOf(Purchase("a", PurchaseState.PURCHASED, "t1", true), Purchase("b", PurchaseState.PENDING, "t2", false), Purchase("c", PurchaseState.UNSPECIFIED_STATE, "t3", false)))
        // Each store state maps to the helper's state of the same name, in order.
        assertEquals(listOf(KFPurchaseState.PURCHASED, KFPurchaseState.PENDING, KFPurchaseState.UNSPECIFIED_STATE), owned()!!.map { it.state })
        // A SKU other than course_42 gives an empty list.
        assertEquals(emptyList<KFSkuDetails>(), details("another_sku"))
    }
}
