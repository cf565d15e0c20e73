/*
 * Receives Firebase Cloud Messaging messages and new registration tokens. A notification payload
 * goes to handleNotificationBody. A data payload is turned into a JSONObject and passed to
 * handlePushData, which reads AppName, AppDes, ImgUrl and TimeStamp from a nested "data" object.
 * Depending on NotificationHelper.isAppInBackground, the message is either sent as a local
 * "pushNotification" broadcast with an in-app alert, or shown in the tray through
 * NotificationHelper. A title of "Update Msg" carries a version in ImgUrl and feature text in
 * AppDes; both are saved to SlideshowPrefs and either broadcast with MyApplication.appUpdateAction
 * or checked by showUpdateIfNewer.
 */
package com.example.landscapepkmaster.fcm.notification.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pkmaster.pkfilms.R;

import j4.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLog;
import app.log.SlideshowPrefs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    // Notification helper
    public NotificationHelper notificationHelper;

    /***
     * Initialize and show New App Update Notification
     */
    public static void showAppUpdateNotification(Context context, int icon, String name, String desc) {
        String channelName = "com.photo.slideshow.birthdaywishes.appupdate";
        String channelId = "com.photo.slideshow.birthdaywishes.appupdate_id";

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = null;
        // On API 26 and above a notification must be posted to a channel, and the channel's
        // settings govern importance and vibration. Below 26 the builder's own priority is used
        // instead, set in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is absent. Once a channel exists, the app cannot
            // change its importance or vibration, so edits to these settings do not reach devices
            // that already have it.
            if (notificationManager.getNotificationChannel(channelId) == null) {

                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                // Configure the notification channel.
                notificationChannel.setDescription("com.photo.slideshow.birthdaywishes_appupdate_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{
                        0L
                });
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, channelId);

            Intent intent = null;

            // Without a store app to open the market link, the tap opens the store's web page.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Mutability must be declared for a PendingIntent from API 31 on. With request code 0
            // and no update flag, a matching existing PendingIntent is reused.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            builder.setContentTitle(name)
                    .setContentText(desc)
                    .setSmallIcon(icon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setVibrate(new long[]{
                            0L
                    });
        } else {
            // Below API 26 NotificationCompat ignores the channel id, so it is passed here only to
            // satisfy the builder's constructor.
            builder = new NotificationCompat.Builder(context, channelId);

            Intent intent = null;

            // Without a store app to open the market link, the tap opens the store's web page.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            //Building notification
            builder.setContentTitle(name)
                    .setContentText(desc)
                    .setSmallIcon(icon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setVibrate(new long[]{
                            0L
                    })
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        // The fixed id means each call replaces the previous update notification instead of adding
        // another.
        notificationManager.notify(1003, builder.build());
    }

    /**
     * Compares dotted versions part by part, so "2.10" is above "2.9"; a missing part counts as 0.
     * A part that is not a number throws NumberFormatException.
     */
    public static boolean isNewerVersion(String latest, String current) {
        // split takes a regex, so the dot is escaped; trim drops surrounding spaces. For example,
        // "2.10" becomes ["2","10"] and "2.9" becomes ["2","9"].
        String[] l = latest.trim().split("\\."), c = current.trim().split("\\.");
        for (int i = 0; i < Math.max(l.length, c.length); i++) {
            // In that example, i=0 compares 2 with 2 and gives 0. i=1 compares 10 with 9 and gives
            // 1, so the method returns true. For "2.1" against "2.1.0", i=2 compares 0 with 0.
            int diff = Integer.compare(i < l.length ? Integer.parseInt(l[i]) : 0, i < c.length ? Integer.parseInt(c[i]) : 0);
            if (diff != 0)
                return diff > 0;
        }
        // All parts are equal, as in "2.1" against "2.1.0", so the versions count as the same and
        // the result is false.
        return false;
    }

    /**
     * Compares versions with isNewerVersion. For example, code "2.10" against versionName "2.9"
     * shows the notification. A value that is not a dotted number, such as "2.1b", throws
     * NumberFormatException, which is not caught here; handlePushData's catch-all logs it.
     */
    public static void showUpdateIfNewer(String playStoreVersionCode, Context context) {
        try {
            // Flags 0 read this app's own package info. A null versionName would throw
            // NullPointerException inside isNewerVersion; that is not caught here but by
            // handlePushData's catch-all.
            String currentVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            AppLog.debug("VER", "playStoreVersionCode = " + playStoreVersionCode);
            AppLog.debug("VER", "currentAppVersionName = " + currentVersionName);
            // Only a strictly newer remote version shows the notification; an equal or older one
            // does nothing.
            if (isNewerVersion(playStoreVersionCode, currentVersionName)) {
                MyFirebaseMessagingService.showAppUpdateNotification(context, R.drawable.icon_update, "Update PK Film", "Update App and Enjoy new video theme!");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show simple notification without image
     */
    public final void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        // Each call builds a new NotificationHelper and replaces the field.
        notificationHelper = new NotificationHelper(context);
        // setFlags replaces any flags already on the intent. NEW_TASK is needed to start an
        // activity from a service context, and CLEAR_TASK clears that task before the activity
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, intent);
    }

    /**
     * Show push notification with image
     */
    public final void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        AppLog.debug(TAG, "showNotificationMessageWithBigImage Call");
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The image URL is handed to NotificationHelper as given; this method does not check it.
        notificationHelper.showBigImageNotification(title, message, intent, imageUrl);
    }

    public final void storeRegistrationId(String token) {
        // commit() writes synchronously, so the token is on disk before
        // onNewToken continues.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit();
        // Each new token overwrites the previous "regId" value.
        editor.putString("regId", token);
        editor.commit();
    }

    /***
     * Message Received From Firebase Cloud Messaging
     *
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // With a null message, neither payload is handled.
        if (message == null)
            return;
        // Check Notification Message
        if (message.getNotification() != null) {
            AppLog.error(TAG, "Notification Body: " + message.getNotification().getBody());
            // The two checks are independent, so one message can go through both
            // handleNotificationBody and handlePushData.
            handleNotificationBody(message.getNotification().getBody());
        }
        // Check Data Message
        if (message.getData().size() > 0) {
            AppLog.error(TAG, "Data Payload: " + message.getData().toString());
            try {
                // The JSONObject is built from the string form of the data map. A parse failure
                // lands in the catch below, and the data payload is then only logged.
                JSONObject json = new JSONObject(message.getData().toString());
                handlePushData(json);
            } catch (Exception e) {
                AppLog.error(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        AppLog.debug("HHH", "refreshedToken = " + refreshedToken);
        // Saving reg id to shared preferences
        storeRegistrationId(refreshedToken);
        // sendRegistrationToServer only logs the token.
        sendRegistrationToServer(refreshedToken);
        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        // Receivers of "registrationComplete" read the token from the "token" extra.
        registrationComplete.putExtra("token", refreshedToken);
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Handles the data payload of a push message
     */
    public final void handlePushData(JSONObject json) {
        AppLog.error(TAG, "push json: " + json.toString());
        try {
            // getJSONObject and getString throw JSONException when a key is missing. So "data" and
            // all four fields are required, and a missing one drops the whole message.
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("AppName");
            String message = data.getString("AppDes");
            // For "Update Msg" messages, ImgUrl carries the version string that is saved and
            // compared below, not an image address.
            String imageUrl = data.getString("ImgUrl");
            String timestamp = data.getString("TimeStamp");
            // Foreground case: no tray notification is posted here; the app is told through a
            // broadcast and alertNewMessage.
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the message to the app
                Intent resultIntent = new Intent("pushNotification");
                resultIntent.putExtra("message", message);

                // send broadcast for update user message in app BroadCast
                LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

                NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                notificationHelper.alertNewMessage();

                // In the foreground the update data is saved and announced with
                // MyApplication.appUpdateAction, without any version comparison here.
                if (title.equals("Update Msg")) {
                    saveLatestAppVersion(imageUrl);
                    saveLatestAppFeature(message);
                    Intent appUpdateIntent = new Intent(MyApplication.appUpdateAction);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(appUpdateIntent);
                }
            } else {
                // The tray notification opens UnityPlayerActivity when tapped, with AppDes in the
                // "message" extra.
                Intent resultActivity = new Intent(getApplicationContext(), UnityPlayerActivity.class);
                resultActivity.putExtra("message", message);

                if (title.equals("Update Msg")) {
                    saveLatestAppVersion(imageUrl);
                    saveLatestAppFeature(message);
                    // app is in background, show the notification in notification tray
                    showUpdateIfNewer(imageUrl, getApplicationContext());
                } else {
                    // TextUtils.isEmpty is true for both null and "", and either one picks the
                    // plain notification.
                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, resultActivity);
                    } else {
                        // image is present, show notification with image
                        showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, resultActivity, imageUrl);
                    }
                }
            }

        } catch (JSONException e) {
            AppLog.error(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            // Catches anything else raised while handling, including number parsing and null
            // errors from the version check.
            AppLog.error(TAG, "Exception: " + e.getMessage());
        }
    }

    public final void sendRegistrationToServer(String token) {
        AppLog.error(TAG, "sendRegistrationToServer: " + token);
    }

    public final void handleNotificationBody(String body) {
        // Only the foreground case does anything. In the background the notification body is
        // neither broadcast nor shown by this method.
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the message to the app
            Intent resultIntent = new Intent("pushNotification");
            resultIntent.putExtra("message", body);
            // send broadcast for update user message in app BroadCast
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.alertNewMessage();
        }
    }

    /**
     * Save Last App Version
     */
    public final void saveLatestAppVersion(String appVersion) {
        // The key is overwritten by each "Update Msg" message, so only the latest version is kept.
        SlideshowPrefs prefs = SlideshowPrefs.getSlideshowPrefs(getApplicationContext());
        prefs.putString("pref_key_latest_app_version", appVersion);
    }

    /**
     * Save Last App Version Feature
     */
    public final void saveLatestAppFeature(String appDescription) {
        SlideshowPrefs prefs = SlideshowPrefs.getSlideshowPrefs(getApplicationContext());
        // The key is overwritten by each "Update Msg" message, so only the latest feature text is
        // kept.
        prefs.putString("pref_key_latest_app_feature", appDescription);
    }
}
