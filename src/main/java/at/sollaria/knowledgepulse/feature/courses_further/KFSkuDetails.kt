/*
 * Holds a product SKU with its display price and its price in micros.
 */
package at.sollaria.knowledgepulse.feature.courses_further

data class KFSkuDetails(val sku: String, val priceText: String, val priceAmount: Long)
