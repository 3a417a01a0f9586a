/*
 * Maps each purchase state to the matching Play Billing Purchase.PurchaseState constant, kept in
 * constValue.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import com.android.billingclient.api.Purchase

enum class KFPurchaseState(val constValue: Int) {
    PENDING(Purchase.PurchaseState.PENDING),
    PURCHASED(Purchase.PurchaseState.PURCHASED),
    UNSPECIFIED_STATE(Purchase.PurchaseState.UNSPECIFIED_STATE);
}
