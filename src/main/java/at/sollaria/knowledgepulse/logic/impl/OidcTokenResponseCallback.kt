/*
 * Passes the result of a token request to the manager's social login listener. On success it
 * passes the access, ID and refresh tokens. Otherwise it passes the library's error or, when there
 * is none, a generic authorization failure. Nothing is delivered if the manager has no listener at
 * that moment.
 */
package at.sollaria.knowledgepulse.logic.impl

import at.sollaria.knowledgepulse.business.exceptions.UnexpectedAuthorizationFailedException

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

/**
 * Hands the result of the code exchange to the manager's listener.
 */
class OidcTokenResponseCallback(private val manager: OidcLoginManager) : AuthorizationService.TokenResponseCallback {

    override fun onTokenRequestCompleted(response: TokenResponse?, ex: AuthorizationException?) {
        val listener = manager.socialLoginListener ?: return
        if (response != null) {
            listener.onSocialLoginSuccess(response.accessToken, response.idToken, response.refreshToken)
        } else {
            listener.onSocialError(ex ?: UnexpectedAuthorizationFailedException("No token response"))
        }
    }
}
