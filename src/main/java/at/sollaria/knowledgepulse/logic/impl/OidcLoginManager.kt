/*
 * Signs a user in through OpenID Connect with the AppAuth library and reports failures to a
 * SocialLoginListener. setConfiguration must run first. It fetches the provider's discovery
 * document on an IO thread, blocks its caller until the document is parsed into
 * serviceConfiguration, and then stores the provider. startAuthenticationFlow builds an
 * authorization-code request with the provider's client id, keeps a new AuthorizationService and
 * launches its intent for a result. onActivityResult, which the hosting activity must forward,
 * turns the response into a token exchange request authenticated with the decrypted client secret
 * and hands the outcome to OidcTokenResponseCallback.
 */
package at.sollaria.knowledgepulse.logic.impl

import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.business.exceptions.UnexpectedAuthorizationFailedException
import at.sollaria.knowledgepulse.business.model.domain.SocialLoginProvider
import at.sollaria.knowledgepulse.helpers.CryptoHelper
import at.sollaria.knowledgepulse.logic.interfaces.ISocialLoginProviderManager

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.AuthorizationServiceDiscovery
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import net.openid.appauth.internal.Logger

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class OidcLoginManager : ISocialLoginProviderManager {

    /**
     * The host must forward this same code to onActivityResult. Results with any other code are
     * only logged.
     */
    private val rcAuthCode: Int = 23232 // request code for activity result
    /**
     * These public fields carry state from setConfiguration through startAuthenticationFlow to
     * onActivityResult.
     */
    var serviceConfiguration: AuthorizationServiceConfiguration? = null
    var socialLoginListener: ISocialLoginProviderManager.SocialLoginListener? = null
    var authService: AuthorizationService? = null
    var provider: SocialLoginProvider? = null

    /**
     * A null stream is thrown as IOException, so the caller reports it as a network error. Text is
     * appended in chunks of up to 1024 characters until read returns -1, so a 2500-character body
     * typically arrives as 1024, 1024 and 452. The stream is left open for the caller to close.
     */
    fun readInputStream(input: InputStream?): String {
        if (input == null) {
            throw IOException("Input stream must not be null")
        }
        val reader = BufferedReader(InputStreamReader(input))
        val cbuf = CharArray(1024)
        var n = 0
        val sb = StringBuilder()
        while (reader.read(cbuf).also { n = it } != -1) {
            sb.append(cbuf, 0, n)
        }
        return sb.toString()
    }

    override fun setConfiguration(socialLoginProvider: SocialLoginProvider?) {
        // configuration of openid connection
        val configurationObservable =
            Single.create<AuthorizationServiceConfiguration> { emitter: SingleEmitter<AuthorizationServiceConfiguration> ->
                val configUri = Uri.parse(socialLoginProvider?.providerUri).buildUpon()
                    .appendPath(".well-known").appendPath("openid-configuration").build()
                var stream: InputStream? = null
                try {
                    val conn = DefaultConnectionBuilder.INSTANCE.openConnection(configUri)
                    conn.requestMethod = "GET"
                    conn.doInput = true
                    conn.connect()
                    stream = conn.inputStream
                    val json = JSONObject(readInputStream(stream))

                    // Required fields missing from the JSON raise MissingArgumentException, which
                    // the third catch handles.
                    val ads = AuthorizationServiceDiscovery(json)
                    emitter.onSuccess(AuthorizationServiceConfiguration(ads))
                } catch (ex: IOException) {
                    // Each failure type is mapped to its own AuthorizationException template and
                    // emitted as the Single's error.
                    Logger.errorWithStack(
                        ex,
                        "Network error when retrieving discovery document"
                    )
                    emitter.onError(
                        AuthorizationException.fromTemplate(
                            AuthorizationException.GeneralErrors.NETWORK_ERROR, ex
                        )
                    )
                } catch (ex: JSONException) {
                    Logger.errorWithStack(
                        ex,
                        "Error parsing discovery document"
                    )
                    emitter.onError(
                        AuthorizationException.fromTemplate(
                            AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR, ex
                        )
                    )
                } catch (ex: AuthorizationServiceDiscovery.MissingArgumentException) {
                    Logger.errorWithStack(
                        ex,
                        "Malformed discovery document"
                    )
                    emitter.onError(
                        AuthorizationException.fromTemplate(
                            AuthorizationException.GeneralErrors.INVALID_DISCOVERY_DOCUMENT,
                            ex
                        )
                    )
                } finally {
                    // Closes the stream on every path. A close failure is ignored because the
                    // result has already been emitted.
                    if (stream != null) {
                        try {
                            stream.close()
                        } catch (locallyIgnored: IOException) {
                            // ignored
                        }
                    }
                }
            }.observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
        // Blocks the calling thread until discovery finishes. If an error was emitted, blockingGet
        // throws, the next line is skipped and provider keeps its earlier value.
        serviceConfiguration = configurationObservable.blockingGet()
        provider = socialLoginProvider
    }

    override fun startAuthenticationFlow(
        socialLoginListener: ISocialLoginProviderManager.SocialLoginListener,
        activity: AppCompatActivity?
    ) {
        // Without a configuration it returns without telling the listener, and the new listener is
        // not stored.
        if (serviceConfiguration === null) {
            return
        }
        val clientId: String? = provider?.clientId
        this.socialLoginListener = socialLoginListener
        // The client id comes from the provider stored by setConfiguration and must be non-null
        // here.
        val authRequestBuilder = AuthorizationRequest.Builder(
            serviceConfiguration!!,
            clientId!!,
            ResponseTypeValues.CODE,
            Uri.parse("example.client.oauth2:/oauth2callback")
        )
        val request = authRequestBuilder.build()
        // Kept in a field so onActivityResult can run the token exchange through the same service;
        // the one from an earlier flow is released first.
        authService?.dispose()
        // Built from the application context, so it does not hold on to the passed activity.
        authService = AuthorizationService(KnowledgePulseApplication.getAppContext())
        val authIntent = authService!!.getAuthorizationRequestIntent(request)
        // When activity is null, no intent is launched, but the new service is still kept.
        activity?.startActivityForResult(authIntent, rcAuthCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == rcAuthCode) {
            // For this request code, data must be non-null. AuthorizationResponse and
            // AuthorizationException are both read from the same intent.
            val response = AuthorizationResponse.fromIntent(data!!)
            val authorizationException = AuthorizationException.fromIntent(data)
            if (response != null) {
                val tokenExchangeRequest = response.createTokenExchangeRequest()
                // A provider without a client secret is reported as
                // UnexpectedAuthorizationFailedException, and no token request is made.
                if (provider?.clientSecret == null
                ) {
                    Timber.w("No client secret defined for OIDC provider ${provider?.clientId}")
                    socialLoginListener!!.onSocialError(UnexpectedAuthorizationFailedException("No client secret defined for OIDC provider ${provider?.clientId}"))
                    return
                }
                val encodedSecret = provider!!.clientSecret!!

                // The stored secret is decrypted and then sent with the client_secret_basic
                // method, which uses HTTP Basic authentication.
                val decodedSecret = CryptoHelper.decryptOAuthClientSecret(encodedSecret)
                val clientSecretBasic = ClientSecretBasic(decodedSecret)
                try {
                    // The token result arrives asynchronously in OidcTokenResponseCallback. If
                    // authService is null, nothing is sent and no callback runs.
                    authService?.performTokenRequest(
                        tokenExchangeRequest,
                        clientSecretBasic,
                        OidcTokenResponseCallback(this)
                    )
                } catch (e: Exception) {
                    // Exceptions thrown while starting the request are only logged, and the
                    // listener is not notified.
                    Timber.e(e)
                }
            } else {
                Timber.w("No response returned for OIDC provider ${provider?.clientId}")
                // Prefers the AuthorizationException carried in the intent and falls back to a
                // generic failure when there is none.
                socialLoginListener!!.onSocialError(
                    authorizationException
                        ?: UnexpectedAuthorizationFailedException("No response returned for OIDC provider ${provider?.clientId}")
                )
            }
        } else {
            Timber.w("OIDC login failed, rcAuthCode was $rcAuthCode instead of $requestCode")
        }
    }
}
