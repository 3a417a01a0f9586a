/*
 * Each test runs with the real application under Robolectric. serve writes the given documents
 * into a fresh temporary folder, starts a LearningPlatformServer on it and stores its URL and a
 * user id in the app's settings. Other helpers drain the main looper, drop the network and poll
 * for conditions met on other threads. Teardown closes the server and clears Koin, WorkManager and
 * Timber before the next test.
 */
package at.sollaria.knowledgepulse

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper

import androidx.work.impl.WorkManagerImpl

import at.sollaria.knowledgepulse.business.SettingsManager

import org.junit.After
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import standin.LearningPlatformServer

import timber.log.Timber

/**
 * Base of the app's tests: the real application, and the stand-in server with the documents a test gives.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @get:Rule
    val temp = TemporaryFolder()

    private var server: LearningPlatformServer? = null

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Serves the documents (path to text or bytes) and makes the server the active one. */
    fun serve(vararg documents: Pair<String, Any>, userId: Long = 1L) {
        // A second serve in one test closes the first server, so at most one runs.
        server?.close()
        val folder = temp.newFolder()
        for ((path, content) in documents) {
            val file = folder.resolve(path)
            // Paths may be nested, such as skin/app_icon.png, so their folders are made first.
            file.parentFile.mkdirs()
            // Byte arrays are written as they are, and anything else as its toString text.
            if (content is ByteArray) file.writeBytes(content) else file.writeText(content.toString())
        }
        server = LearningPlatformServer(folder)
        settings(server!!.url, userId)
    }

    fun settings(serverUrl: String, userId: Long = 1L) {
        // commit writes synchronously, so the settings are in place before the next line starts an
        // activity.
        app.getSharedPreferences(SettingsManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(SettingsManager.KEY_SERVER_URL, serverUrl)
            .putLong(SettingsManager.KEY_USER_ID, userId)
            .commit()
    }

    @Suppress("DEPRECATION")
    fun goOffline() {
        // With no active network, the app sees the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, while other threads work. */
    fun waitUntil(condition: () -> Boolean) {
        // 250 rounds of 20 ms give about five seconds of sleep before the test fails.
        repeat(250) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("Condition not met in time")
    }

    @After
    fun tearDownApp() {
        server?.close()
        // Koin is global; stopping it lets the next test's application start it again.
        stopKoin()
        // This drops the WorkManager instance, so the next test gets a new one.
        WorkManagerImpl.setDelegate(null)
        Timber.uprootAll()
    }
}
