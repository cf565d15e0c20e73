// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging). No push
// service delivers messages here; a run or test makes one from the Bundle a push would carry
// (notification fields under "gcm.n.title" / "gcm.n.body", every other plain key is data) or
// from a data Map through the Builder, and hands it to the service's onMessageReceived.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        String title = null;
        String body = null;
        boolean hasNotification = false;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (key.equals("gcm.n.title") || key.equals("gcm.notification.title")) {
                title = String.valueOf(value);
                hasNotification = true;
            } else if (key.equals("gcm.n.body") || key.equals("gcm.notification.body")) {
                body = String.valueOf(value);
                hasNotification = true;
            } else if (key.startsWith("gcm.") || key.startsWith("google.") || key.equals("from")
                    || key.equals("collapse_key") || key.equals("message_type")) {
                continue;
            } else if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        notification = hasNotification ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            bundle.putString("google.to", to);
        }

        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            return this;
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
