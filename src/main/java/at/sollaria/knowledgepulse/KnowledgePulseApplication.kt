package at.sollaria.knowledgepulse

import android.app.Application
import android.content.Context

import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.repository.LearningPlatformRepository
import at.sollaria.knowledgepulse.feature.courses_further.AvailableCoursesModel
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager

import java.util.concurrent.TimeUnit

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

import timber.log.Timber

import unnamed.InboxNotificationWorker
import unnamed.LearningReminderWorker

val appModule = module {
    single { SettingsManager(androidContext()) }
    single { LearningPlatformRepository(get()) }
    single { NeoCourseViewHelper(get()) }
    single { KnowledgeMatchManager(get()) }
    viewModel { AvailableCoursesModel(get()) }
}

class KnowledgePulseApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidContext(this@KnowledgePulseApplication)
            modules(appModule)
        }
        // Both notifications are posted once a day; a work that is already planned is kept.
        val workManager = WorkManager.getInstance(this)
        workManager.enqueueUniquePeriodicWork(
            INBOX_WORK, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(InboxNotificationWorker::class.java, 1, TimeUnit.DAYS).build()
        )
        workManager.enqueueUniquePeriodicWork(
            REMINDER_WORK, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(LearningReminderWorker::class.java, 1, TimeUnit.DAYS).build()
        )
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        const val INBOX_WORK = "inbox_notification"
        const val REMINDER_WORK = "learning_reminder"

        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
