package at.sollaria.knowledgepulse.business

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager

import at.sollaria.knowledgepulse.R

/**
 * The app's settings, kept in SharedPreferences.
 */
class SettingsManager(private val context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getActiveServerUrl(): String =
        preferences.getString(KEY_SERVER_URL, null) ?: context.getString(R.string.default_server_url)

    fun getUserId(): Long = preferences.getLong(KEY_USER_ID, 0L)

    fun checkOnline(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun isAnalyticsAnswered(): Boolean = preferences.contains(KEY_ANALYTICS)

    fun setAnalyticsEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ANALYTICS, enabled).apply()
    }

    companion object {
        const val PREFERENCES_NAME = "settings"
        const val KEY_SERVER_URL = "active_server_url"
        const val KEY_USER_ID = "user_id"
        const val KEY_ANALYTICS = "analytics_enabled"
    }
}
