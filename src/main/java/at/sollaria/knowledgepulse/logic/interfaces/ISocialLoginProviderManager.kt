/*
 * Sign-in through an outside provider is set up with a provider configuration, started from an
 * activity with a listener, and given the activity's result. The listener then gets either the
 * three tokens or an exception.
 */
package at.sollaria.knowledgepulse.logic.interfaces

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import at.sollaria.knowledgepulse.business.model.domain.SocialLoginProvider

/**
 * Sign-in through an outside provider.
 */
interface ISocialLoginProviderManager {

    fun setConfiguration(socialLoginProvider: SocialLoginProvider?)

    fun startAuthenticationFlow(socialLoginListener: SocialLoginListener, activity: AppCompatActivity?)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface SocialLoginListener {
        fun onSocialLoginSuccess(accessToken: String?, idToken: String?, refreshToken: String?)

        fun onSocialError(e: Exception)
    }
}
