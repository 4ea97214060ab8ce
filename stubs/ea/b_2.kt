// Stand-in for the maker's push-notification helper: reads a message's JSON and posts it as an Android notification.
package ea

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import org.json.JSONException
import org.json.JSONObject

object b_2 {

    class PushMessage(val title: String, val body: String, private val channelId: String?) {
        fun c(): String? = channelId
    }

    /**
     * Reads {"notification": {"title", "body"}, "data": {...}}; title and body fall back to the
     * data, the channel is data.channel_id. Null for bad JSON or a message with no text.
     */
    fun e(json: String): PushMessage? {
        return try {
            val root = JSONObject(json)
            val notification = root.optJSONObject("notification") ?: JSONObject()
            val data = root.optJSONObject("data") ?: JSONObject()
            val title = notification.optString("title", data.optString("title"))
            val body = notification.optString("body", data.optString("body"))
            val channel = data.optString("channel_id").ifEmpty { null }
            if (title.isEmpty() && body.isEmpty()) null else PushMessage(title, body, channel)
        } catch (e: JSONException) {
            null
        }
    }

    /** An activity of this app that handles the channel id as its action, or null. */
    fun b(context: Context, channelId: String): Intent? {
        val intent = Intent(channelId).setPackage(context.packageName)
        if (context.packageManager.queryIntentActivities(intent, 0).isEmpty()) return null
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun g(context: Context, message: PushMessage, smallIcon: Int, color: Int, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = message.c() ?: DEFAULT_CHANNEL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val id = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIcon)
            .setColor(color)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
            .build()
        manager.notify(id, notification)
    }

    private const val DEFAULT_CHANNEL = "default"
}
