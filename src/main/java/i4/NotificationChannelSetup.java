package i4;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels of the push messages. Channels exist from Android O on; below it the id
 * given to a builder is ignored.
 */
public class NotificationChannelSetup {
    public static final String PUSH_CHANNEL_ID = "push_messages_id";
    public static final String PUSH_CHANNEL_NAME = "Messages";

    /**
     * Creates the push message channel once and returns its id.
     */
    public static String pushChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(PUSH_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
            }
        }
        return PUSH_CHANNEL_ID;
    }
}
