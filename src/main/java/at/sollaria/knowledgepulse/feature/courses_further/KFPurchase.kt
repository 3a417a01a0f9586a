/*
 * Pairs a product SKU with its purchase state as one purchase record.
 */
package at.sollaria.knowledgepulse.feature.courses_further

data class KFPurchase(val sku: String, val state: KFPurchaseState)
