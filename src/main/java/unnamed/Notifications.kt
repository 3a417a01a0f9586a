/*
 * Creates the channel for the given id, then posts one notification on it that opens the cockpit
 * screen when tapped. An id ending in .reminder gets the reminder name and text; every other id
 * gets the inbox ones. The channel is created on every call, and Android keeps a single channel
 * per id.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen

/**
 * Posts the notification of the inbox or the learning reminder channel, creating that channel
 * first: the app's name, the channel's text, and a tap opens the app.
 */
fun prepareNotification(context: Context, channelId: String) {
    // For example, "app.reminder" takes the reminder texts, while "app.inbox" or any other id
    // takes the inbox texts.
    val reminder = channelId.endsWith(".reminder")
    val manager = NotificationManagerCompat.from(context)
    manager.createNotificationChannel(
        NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(if (reminder) R.string.notification_reminder_channel else R.string.notification_inbox_channel))
            .build()
    )
    // FLAG_IMMUTABLE is required for pending intents on recent Android versions.
    val openApp = PendingIntent.getActivity(
        context, 0, Intent(context, NeoCockpitScreen::class.java), PendingIntent.FLAG_IMMUTABLE
    )
    val notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_app)
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(context.getString(if (reminder) R.string.notification_reminder_text else R.string.notification_inbox_text))
        .setContentIntent(openApp)
        .setAutoCancel(true)
        .build()
    // The notification id comes from the channel id, so a new post on the same channel replaces
    // the one already there instead of adding another.
    manager.notify(channelId.hashCode(), notification)
}
