/*
 * Robolectric checks of the app's start. The launcher entry must be the cockpit screen, which
 * comes up with an action bar and the cockpit fragment. Starting the app must leave exactly one
 * enqueued work under each notification name.
 */
package at.sollaria.knowledgepulse

import android.content.ComponentName
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.work.WorkInfo
import androidx.work.WorkManager

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.feature.cockpit.CockpitFragment
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric

class AppStartTest : AppTest() {

    @Test
    fun launcherStartsWithToolbarAndCockpit() {
        // This gives the settings a server before the activity is created and reads them.
        settings("http://127.0.0.1:1/")
        assertNotNull(KoinJavaComponent.get(SettingsManager::class.java))
        // The launch intent is resolved from the manifest, so this also checks which activity is
        // the launcher.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ComponentName(app, NeoCockpitScreen::class.java), launcher.component)

        // setup() runs create, start and resume, so the toolbar and fragment are in place when
        // asserted.
        val screen = Robolectric.buildActivity(NeoCockpitScreen::class.java, Intent(launcher)).setup().get()
        assertNotNull((screen as AppCompatActivity).supportActionBar)
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.cockpitFragment) is CockpitFragment)
    }

    @Test
    fun startSchedulesBothNotificationWorks() {
        val workManager = WorkManager.getInstance(app)
        for (name in listOf(KnowledgePulseApplication.INBOX_WORK, KnowledgePulseApplication.REMINDER_WORK)) {
            val works = workManager.getWorkInfosForUniqueWork(name).get()
            // single() throws on zero or several works, so a work scheduled twice fails the test
            // as well.
            assertEquals(WorkInfo.State.ENQUEUED, works.single().state)
        }
    }
}
