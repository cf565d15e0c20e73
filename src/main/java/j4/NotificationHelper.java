/*
 * Posts the app's push message notifications and tells whether the app is on screen. Each
 * notification is built by newBuilder, which ties a tap to the caller's intent and places the
 * notification on the push channel. It is then posted by notify under one of two fixed ids, so a
 * plain and a picture notification replace their own kind without replacing each other.
 * showBigImageNotification downloads its picture on the calling thread and falls back to the plain
 * form when no bitmap comes back. isAppInBackground and alertNewMessage serve messages that arrive
 * while the app is open.
 */
package j4;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.pkmaster.pkfilms.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.log.AppLog;
import i4.NotificationChannelSetup;

/**
 * Posts the push message notifications and tells whether the app is on screen.
 */
public class NotificationHelper {
    /**
     * Tag of the download failure log in downloadBitmap.
     */
    public static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Shared by every plain notification, so a new message replaces the last plain one rather than
     * stacking beside it.
     */
    public static final int NOTIFICATION_ID = 100;
    /**
     * A separate id, so picture notifications replace only each other.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    /**
     * Used for system services, the pending intent and the ringtone; held as long as the helper.
     */
    public final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * True unless one of this app's processes is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; then the loop is skipped and the method returns
        // true.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only processes of foreground importance can make the app count as on screen.
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    continue;
                }
                // The process whose name equals the package name is matched first.
                if (context.getPackageName().equals(process.processName)) {
                    return false;
                }
                // A process with another name still counts when its package list holds this
                // package.
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (context.getPackageName().equals(pkg)) {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached when no foreground process matched, including when the list is empty.
        return true;
    }

    /**
     * Plays the default notification sound for a message that arrives while the app is open.
     */
    public void alertNewMessage() {
        try {
            // The ringtone comes from the device's default notification sound; any failure in
            // lookup or play is printed and swallowed, leaving the message silent.
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(String title, String message, Intent intent) {
        // BigTextStyle lets a long message expand beyond the one-line content text.
        NotificationCompat.Builder builder = newBuilder(title, message, intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notify(NOTIFICATION_ID, builder);
    }

    /**
     * The image is downloaded here (push messages arrive off the main thread); when it cannot be
     * had, the plain notification is shown instead.
     */
    public void showBigImageNotification(String title, String message, Intent intent, String imageUrl) {
        // Blocks for up to the connect and read timeouts, 10 seconds each.
        Bitmap bitmap = downloadBitmap(imageUrl);
        // Null covers both a failed download and bytes that do not decode as an image; both get
        // the plain notification under NOTIFICATION_ID.
        if (bitmap == null) {
            showNotification(title, message, intent);
            return;
        }
        // The bitmap is both the collapsed large icon and the expanded picture; the summary keeps
        // the message visible when expanded.
        NotificationCompat.Builder builder = newBuilder(title, message, intent)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
        notify(NOTIFICATION_ID_BIG_IMAGE, builder);
    }

    public NotificationCompat.Builder newBuilder(String title, String message, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras share
        // one PendingIntent, whose extras are replaced by the latest call's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // pushChannel creates the channel on its first call on Android O and later; later calls
        // only return the id.
        return new NotificationCompat.Builder(context, NotificationChannelSetup.pushChannel(context))
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    public void notify(int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    public Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            // Any exception, including a malformed URL or an HTTP error status, lands in the catch
            // and yields null.
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The stream is closed here before the finally block disconnects.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "image download failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
