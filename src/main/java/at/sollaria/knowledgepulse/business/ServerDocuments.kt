package at.sollaria.knowledgepulse.business

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Optional

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

/**
 * Reads the documents of the learning platform server at the active server URL. A missing document
 * or an unreachable server gives null, so the app still opens offline. The request runs on the io
 * scheduler while the caller waits.
 */
object ServerDocuments {

    private const val TIMEOUT_MS = 5000

    fun load(settingsManager: SettingsManager, path: String): ByteArray? {
        val serverUrl = settingsManager.getActiveServerUrl()
        return Single.fromCallable { Optional.ofNullable(fetch(serverUrl, path)) }
            .subscribeOn(Schedulers.io())
            .blockingGet()
            .orElse(null)
    }

    fun loadText(settingsManager: SettingsManager, path: String): String? =
        load(settingsManager, path)?.toString(Charsets.UTF_8)

    fun loadBitmap(settingsManager: SettingsManager, path: String): Bitmap? =
        load(settingsManager, path)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    private fun fetch(serverUrl: String, path: String): ByteArray? = try {
        val connection = URL(URL(serverUrl), path).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                connection.inputStream.use { it.readBytes() }
            } else {
                null
            }
        } finally {
            connection.disconnect()
        }
    } catch (e: IOException) {
        Timber.w(e, "Cannot load %s from %s", path, serverUrl)
        null
    }
}

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

fun JSONObject.optNullableBoolean(name: String): Boolean? = if (isNull(name)) null else getBoolean(name)

fun JSONObject.optNullableString(name: String): String? = if (isNull(name)) null else getString(name)
