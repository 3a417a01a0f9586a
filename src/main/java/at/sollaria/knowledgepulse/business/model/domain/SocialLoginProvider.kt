package at.sollaria.knowledgepulse.business.model.domain

/**
 * An OpenID provider; the client secret is stored hidden (see CryptoHelper).
 */
data class SocialLoginProvider(val providerUri: String, val clientId: String?, val clientSecret: String?)
