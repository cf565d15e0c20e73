/*
 * Tests how MyFirebaseMessagingService handles incoming messages by calling onMessageReceived and
 * onNewToken directly under Robolectric. Each test first sets whether the app's process counts as
 * foreground, then feeds in messages. It checks the outcome in two places: the local broadcasts
 * collected in `broadcasts`, and the notifications posted to the shadow NotificationManager,
 * looked up by id. setUp builds a fresh service and receiver for every test, so the only state
 * carried between steps of one test is the list, the prefs and the posted notifications.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.fcm.notification.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.log.SlideshowPrefs;
import testsupport.AppTestBase;

public class PushTest extends AppTestBase {
    private Context app;
    private MyFirebaseMessagingService service;
    /**
     * Shadow of the app's NotificationManager; getNotification(id) returns null when nothing was
     * posted under that id, which the tests use to prove absence.
     */
    private ShadowNotificationManager notifications;
    // "action:message" of each local broadcast the app's screens listen for.
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, so it has a context for posting
        // notifications and sending broadcasts.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        IntentFilter filter = new IntentFilter("pushNotification");
        // Both actions share one receiver. An intent without a "message" extra is recorded as
        // "action:null", which the update test expects.
        filter.addAction(MyApplication.appUpdateAction);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("message"));
            }
        }, filter);
    }

    private void appInForeground(boolean foreground) {
        // The list holds a single entry for this package's own pid. The tests rely on the service
        // reading its foreground state from this list.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** A data message as the server sends it: one "data" entry holding the fields as JSON. */
    private void receiveData(String name, String description, String imageUrl) {
        // The JSON is built by plain concatenation, so values must not contain quotes or
        // backslashes. For example, receiveData("Sale", "Big picture", "") sends
        // {"AppName":"Sale","AppDes":"Big picture","ImgUrl":"","TimeStamp":"1"}.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("data", "{\"AppName\":\"" + name
                + "\",\"AppDes\":\"" + description + "\",\"ImgUrl\":\"" + imageUrl + "\",\"TimeStamp\":\"1\"}").build());
        idle();
    }

    private void receiveNotification(String body) {
        // RemoteMessage.Builder cannot add a notification payload, so the bundle is filled
        // directly with the key that RemoteMessage reads the notification body from.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.body", body);
        service.onMessageReceived(new RemoteMessage(bundle));
        idle();
    }

    @Test
    public void foregroundMessagesAreBroadcastAndBackgroundOnesNotified() throws Exception {
        appInForeground(true);
        receiveNotification("Hello");
        receiveData("New themes", "Ten new themes", "");
        // In the foreground, both kinds of message become "pushNotification" broadcasts: the
        // notification carries its body, and the data message carries its AppDes. Nothing is
        // posted to the notification shade.
        assertEquals(List.of("pushNotification:Hello", "pushNotification:Ten new themes"), broadcasts);
        assertEquals(0, notifications.size());

        appInForeground(false);
        // The list is cleared so the background checks see only what the next two messages cause.
        broadcasts.clear();
        receiveNotification("Hello");
        receiveData("New themes", "Ten new themes", "");
        assertTrue(broadcasts.isEmpty());
        // In the background, the data message without an image is posted under id 100, with
        // AppName as the title and AppDes as the text.
        Notification plain = notifications.getNotification(100);
        assertEquals("New themes", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new themes", plain.extras.getString(Notification.EXTRA_TEXT));
        // The shadow PendingIntent exposes the intent a tap would start: the editor, with AppDes
        // as its "message" extra.
        Intent opens = shadowOf(plain.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Ten new themes", opens.getStringExtra("message"));

        // With an image URL the notification carries the picture.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // Every request is answered with a freshly encoded 40x20 PNG, so the picture can be
            // decoded.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            receiveData("Sale", "Big picture", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
        } finally {
            // Stopping in finally frees the port even if receiving throws; a delay of 0 stops it
            // at once.
            server.stop(0);
        }
        // The picture notification is looked up under id 101, and the check requires that a
        // decoded picture is attached.
        Notification big = notifications.getNotification(101);
        assertEquals("Sale", big.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(big.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void updateMessageStoresVersionAndNotifiesOnlyWhenNewer() {
        SlideshowPrefs prefs = SlideshowPrefs.getSlideshowPrefs(app);
        appInForeground(true);
        // An "Update Msg" data message carries the version in ImgUrl and the feature text in
        // AppDes.
        receiveData("Update Msg", "Faster export?New themes", "2.5");
        // Both values are stored even in the foreground.
        assertEquals("2.5", prefs.getString("pref_key_latest_app_version", ""));
        assertEquals("Faster export?New themes", prefs.getString("pref_key_latest_app_feature", ""));
        // The update broadcast carries no "message" extra, so it is recorded with ":null".
        assertTrue(broadcasts.contains(MyApplication.appUpdateAction + ":null"));
        // In the foreground, no update notification (id 1003) is posted.
        assertNull(notifications.getNotification(1003));

        // In the background the update notification is posted only for a version above 1.0.
        appInForeground(false);
        receiveData("Update Msg", "Old", "0.9");
        // Version 0.9 is still stored even though it is not above 1.0 and so posts nothing.
        assertEquals("0.9", prefs.getString("pref_key_latest_app_version", ""));
        assertNull(notifications.getNotification(1003));
        // Version 1.1 is above 1.0, so the update notification is posted under id 1003.
        receiveData("Update Msg", "New", "1.1");
        Notification update = notifications.getNotification(1003);
        assertEquals("Update PK Film", update.extras.getString(Notification.EXTRA_TITLE));
        // No store app here: the tap opens the store's web page.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), shadowOf(update.contentIntent).getSavedIntent().getDataString());
        // The update message does not use the plain notification id 100.
        assertNull(notifications.getNotification(100));
    }

    @Test
    public void newTokenIsStoredAndTheEditorSubscribesToGlobal() {
        // The editor is opened first, because the test expects it to be the one that subscribes to
        // "global" once a token arrives.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        idle();
        // The topic list is cleared so only a subscription made after onNewToken counts.
        FirebaseMessaging.subscribedTopics.clear();
        service.onNewToken("token-1");
        idle();
        // The token is read back from the "ah_firebase" preferences under "regId".
        assertEquals("token-1", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        assertTrue(FirebaseMessaging.subscribedTopics.contains("global"));
    }
}
