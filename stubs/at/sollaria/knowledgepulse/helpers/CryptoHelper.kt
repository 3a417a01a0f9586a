/*
 * Stand-in: the app keeps OAuth client secrets hidden, and no decoder for them is written here. This
 * hands the stored value on unchanged, so a provider's secret is stored in plain text.
 */
package at.sollaria.knowledgepulse.helpers

object CryptoHelper {
    fun decryptOAuthClientSecret(storedSecret: String): String = storedSecret
}
