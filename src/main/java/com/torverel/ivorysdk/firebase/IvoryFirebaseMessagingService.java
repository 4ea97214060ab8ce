/*
 * Receives FCM callbacks and forwards them to native code. Each incoming message is packed into a
 * JSON string with optional "data" and "notification" objects, and each new registration token is
 * passed on unchanged.
 */
package com.torverel.ivorysdk.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IvoryFirebaseMessagingService extends FirebaseMessagingService
{
    private native void OnNewTokenNative(final String token);
    private native void OnMessageReceived(final String data);

    /**
     * A message with neither payload is forwarded as "{}". If building one part throws, that part
     * is left out and the rest is still sent.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Populate a JSON object with the data and notification payloads
        JSONObject jsonMessage = new JSONObject();

        // Data payload
        if(remoteMessage.getData().size() > 0)
        {
            try
            {
                jsonMessage.put("data", new JSONObject(remoteMessage.getData()));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Notification payload
        if(remoteMessage.getNotification() != null)
        {
            RemoteMessage.Notification notificationPayload = remoteMessage.getNotification();

            try
            {
                // org.json's put removes the key when the value is null, so any absent
                // notification field is simply omitted from the object.
                JSONObject jsonNotification = new JSONObject();
                jsonNotification.put("title", notificationPayload.getTitle());
                jsonNotification.put("body", notificationPayload.getBody());
                jsonNotification.put("icon", notificationPayload.getIcon());
                jsonNotification.put("sound", notificationPayload.getSound());
                jsonNotification.put("notification_count", notificationPayload.getNotificationCount());
                jsonNotification.put("click_action", notificationPayload.getClickAction());

                jsonMessage.put("notification", jsonNotification);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        OnMessageReceived(jsonMessage.toString());
    }

    /**
     * This fires whenever FCM issues a new token. It is separate from Notifications_GetToken and
     * reports through its own native method.
     */
    @Override
    public void onNewToken(String token)
    {
        OnNewTokenNative(token);
    }
}
