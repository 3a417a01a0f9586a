/*
 * Tests OidcLoginManager against a local OidcProvider over HTTPS. Setup trusts the provider's
 * certificate and installs a browser package so the manager can start its authorization activity.
 * signIn() configures the manager, starts the flow, follows the provider's authorization redirect
 * by hand, and turns it into the AuthorizationResponse intent a browser round trip would return.
 * Tests hand that intent to onActivityResult and check what the listener put into results, while
 * discovery failures are checked as the cause of the exception setConfiguration throws.
 */
package at.sollaria.knowledgepulse.logic.impl

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.business.exceptions.UnexpectedAuthorizationFailedException
import at.sollaria.knowledgepulse.business.model.domain.SocialLoginProvider
import at.sollaria.knowledgepulse.feature.learning.LearningScreen
import at.sollaria.knowledgepulse.logic.interfaces.ISocialLoginProviderManager

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import standin.OidcProvider

class OidcLoginManagerTest : AppTest() {

    private val provider = OidcProvider("app-client", "s3cret")
    private val manager = OidcLoginManager()
    /**
     * What the listener saw, in order: the access token String on success, the Exception on error.
     */
    private val results = mutableListOf<Any>()
    private val listener = object : ISocialLoginProviderManager.SocialLoginListener {
        override fun onSocialLoginSuccess(accessToken: String?, idToken: String?, refreshToken: String?) {
            results += accessToken!!
        }

        override fun onSocialError(e: Exception) {
            results += e
        }
    }

    @Before
    fun trustProviderAndInstallBrowser() {
        // Makes HttpsURLConnections opened later in this run trust the provider's self-signed
        // certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(OidcProvider.sslContext().socketFactory)
        val browser = "org.example.browser"
        val packages = shadowOf(app.packageManager)
        // AppAuth only opens authorization requests in an installed browser that handles browsable
        // http and https views; the package info carries a signature because AppAuth's browser
        // matching reads signatures.
        packages.installPackage(PackageInfo().apply {
            packageName = browser
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        })
        packages.addActivityIfNotPresent(ComponentName(browser, "$browser.Browser"))
        packages.addIntentFilterForActivity(ComponentName(browser, "$browser.Browser"),
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                addDataScheme("http")
                addDataScheme("https")
            })
    }

    @After
    fun stopProvider() = provider.close()

    /** Starts the flow and answers it as the provider does: the redirect of its authorization endpoint. */
    private fun signIn(clientSecret: String?): Intent {
        manager.setConfiguration(SocialLoginProvider(provider.issuer, "app-client", clientSecret))
        val activity = Robolectric.buildActivity(LearningScreen::class.java).setup().get()
        manager.startAuthenticationFlow(listener, activity)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The manager must start the flow with request code 23232, and the tests pass that code
        // back to onActivityResult.
        assertEquals(23232, started.requestCode)
        val request = AuthorizationRequest.jsonDeserialize(started.intent.getStringExtra("authRequest")!!)
        val authorization = URL(request.toUri().toString()).openConnection() as HttpsURLConnection
        // The 302 is not followed, so its Location header (redirect_uri plus code and state) can
        // be read.
        authorization.instanceFollowRedirects = false
        val redirect = Uri.parse(authorization.getHeaderField("Location"))
        return AuthorizationResponse.Builder(request)
            .setAuthorizationCode(redirect.getQueryParameter("code"))
            .setState(redirect.getQueryParameter("state"))
            .build().toIntent()
    }

    @Test
    fun signInExchangesTheCodeForTokens() {
        manager.onActivityResult(23232, Activity.RESULT_OK, signIn("s3cret"))
        // The code exchange completes asynchronously, so the test waits until the listener has
        // reported once.
        waitUntil { results.isNotEmpty() }
        assertTrue(results.single() is String)
    }

    @Test
    fun withoutClientSecretTheListenerGetsTheError() {
        manager.onActivityResult(23232, Activity.RESULT_OK, signIn(null))
        // Read without waiting, so the error must reach the listener during onActivityResult.
        assertTrue(results.single() is UnexpectedAuthorizationFailedException)
    }

    @Test
    fun unreachableProviderFailsWithNetworkError() {
        // Nothing listens on port 1, so discovery fails inside setConfiguration, which throws with
        // AppAuth's NETWORK_ERROR as its cause.
        val error = runCatching { manager.setConfiguration(SocialLoginProvider("https://127.0.0.1:1", "app-client", "s3cret")) }
        val cause = error.exceptionOrNull()!!.cause as AuthorizationException
        assertEquals(AuthorizationException.GeneralErrors.NETWORK_ERROR, cause)
    }

    @Test
    fun malformedDiscoveryDocumentGivesItsOwnError() {
        val broken = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        broken.httpsConfigurator = HttpsConfigurator(OidcProvider.sslContext())
        // Every path answers with the two bytes {}, valid JSON that lacks every required discovery
        // field.
        broken.createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.write("{}".toByteArray()); it.close() }
        broken.start()
        val error = runCatching { manager.setConfiguration(SocialLoginProvider("https://127.0.0.1:${broken.address.port}", "app-client", "s3cret")) }
        broken.stop(0)
        assertEquals(AuthorizationException.GeneralErrors.INVALID_DISCOVERY_DOCUMENT, error.exceptionOrNull()!!.cause)
    }
}
