// Stand-in for a Firebase Cloud Messaging message (not served here).
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /**
     * Returns whatever map was passed, null included; the library's getData gives an empty map
     * when the message has no data.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final String sound;
        private final Integer notificationCount;
        private final String clickAction;

        public Notification(String title, String body, String icon, String sound, Integer notificationCount, String clickAction) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.sound = sound;
            this.notificationCount = notificationCount;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public String getSound() {
            return sound;
        }

        public Integer getNotificationCount() {
            return notificationCount;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
