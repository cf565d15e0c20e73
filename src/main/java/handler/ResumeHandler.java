package handler;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Work done when the editor comes back to the foreground, after it has registered its push
 * receivers: the app's notifications in the status bar are cleared, since the user is now in the
 * app.
 */
public class ResumeHandler {

    public static void handle(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
