/*
 * Runs InboxNotificationWorker and LearningReminderWorker directly, without WorkManager scheduling
 * them, and checks that each returns success and posts its notification in its own channel.
 */
package unnamed

import android.app.NotificationManager

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen

import java.util.UUID
import java.util.concurrent.Executors

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationWorkersTest : AppTest() {

    /**
     * Hand-built parameters: a random id, no input data and no tags; the progress and foreground
     * updaters return futures that never complete.
     */
    private fun parameters() = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(),
        WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()),
        WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
    )

    private fun posted(channelId: String): String {
        // single fails unless exactly one notification has this channel id, and that notification
        // must carry the app name as title and open NeoCockpitScreen.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single { it.channelId == channelId }
        assertEquals("KnowledgePulse", shadowOf(notification).contentTitle)
        assertEquals(NeoCockpitScreen::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        return shadowOf(notification).contentText.toString()
    }

    @Test
    fun eachWorkerPostsItsNotificationInItsChannel() {
        assertEquals(ListenableWorker.Result.success(), InboxNotificationWorker(app, parameters()).doWork())
        assertEquals("You have new messages in your inbox.", posted("net.knowledgefox.adlerlacke.inbox"))
        // Both workers post to the same manager, so posted() filters by channel to tell their
        // notifications apart.
        assertEquals(ListenableWorker.Result.success(), LearningReminderWorker(app, parameters()).doWork())
        assertEquals("Time for today's learning.", posted("net.knowledgefox.adlerlacke.reminder"))
    }
}
