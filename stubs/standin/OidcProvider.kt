/*
 * Stand-in OpenID provider for runs and tests; sign-in providers can't be had here. It serves HTTPS on
 * 127.0.0.1 with the self-signed certificate of oidc-provider.p12 (a run trusts it through
 * sslContext()): its discovery document, an authorization endpoint that redirects with a one-time
 * code, and a token endpoint that checks that code and the client's basic credentials before it
 * answers tokens.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class OidcProvider(private val clientId: String, private val clientSecret: String) : AutoCloseable {

    private val codes = ConcurrentHashMap.newKeySet<String>()
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val issuer: String get() = "https://127.0.0.1:${server.address.port}"

    init {
        server.httpsConfigurator = HttpsConfigurator(sslContext())
        // Advertises a jwks_uri, but no /jwks context is served.
        server.createContext("/.well-known/openid-configuration") { exchange ->
            respond(exchange, 200, """{"issuer":"$issuer","authorization_endpoint":"$issuer/authorize",""" +
                """"token_endpoint":"$issuer/token","jwks_uri":"$issuer/jwks","response_types_supported":["code"],""" +
                """"subject_types_supported":["public"],"id_token_signing_alg_values_supported":["RS256"]}""")
        }
        // Issues a code for any request: client_id, redirect_uri and response_type go unchecked
        // and no user signs in, unlike a real OpenID provider.
        server.createContext("/authorize") { exchange ->
            val query = form(exchange.requestURI.rawQuery)
            val code = UUID.randomUUID().toString()
            codes += code
            exchange.responseHeaders.add("Location", "${query["redirect_uri"]}?code=$code&state=${query["state"]}")
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        server.createContext("/token") { exchange ->
            val body = form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val credentials = "Basic " + Base64.getEncoder().encodeToString(
                "${URLEncoder.encode(clientId, "UTF-8")}:${URLEncoder.encode(clientSecret, "UTF-8")}".toByteArray()
            )
            // The success answer has no id_token, which OpenID Connect requires from the token
            // endpoint in the code flow.
            when {
                exchange.requestHeaders.getFirst("Authorization") != credentials ->
                    respond(exchange, 401, """{"error":"invalid_client"}""")
                body["grant_type"] != "authorization_code" || !codes.remove(body["code"]) ->
                    respond(exchange, 400, """{"error":"invalid_grant"}""")
                else -> respond(exchange, 200, """{"access_token":"${UUID.randomUUID()}","token_type":"Bearer",""" +
                    """"expires_in":3600,"refresh_token":"${UUID.randomUUID()}"}""")
            }
        }
        server.start()
    }

    private fun form(encoded: String?): Map<String, String> =
        encoded.orEmpty().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun respond(exchange: HttpExchange, status: Int, json: String) {
        val bytes = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        exchange.close()
    }

    override fun close() = server.stop(0)

    companion object {
        private val PASSWORD = "standin".toCharArray()

        /** Holds the provider's key and trusts its certificate. */
        fun sslContext(): SSLContext {
            val keyStore = KeyStore.getInstance("PKCS12")
            File("stubs/standin/oidc-provider.p12").inputStream().use { keyStore.load(it, PASSWORD) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD) }
            val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
            return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
        }
    }
}
