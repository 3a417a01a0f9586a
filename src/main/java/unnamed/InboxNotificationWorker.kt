/*
 * Background WorkManager job that runs prepareNotification with a fixed inbox identifier and
 * reports the outcome to WorkManager.
 */
package unnamed

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

class InboxNotificationWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            prepareNotification(context, "net.knowledgefox.adlerlacke.inbox")
            Result.success()
        } catch (e: Exception) {
            // Any thrown Exception ends as failure, which WorkManager does not retry.
            Result.failure()
        }
    }
}
