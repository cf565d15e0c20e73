package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.PrivacyTermsActivity;
import com.example.landscapepkmaster.activity.SplashActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import testsupport.AppTestBase;
import themeserver.ThemeServer;

/**
 * The start command (README): the app started in Robolectric as the launcher starts it, with the
 * stand-ins in place, from the splash through each screen it reaches on a first run (consent,
 * Accept, the editor with the home screen on top), a PNG of each under target/. Not a test:
 * run it with mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        ThemeServer server = ThemeServer.start().pointAppHere();
        new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shot(splash, "1-splash");
            Activity consent = Robolectric.buildActivity(PrivacyTermsActivity.class, next(PrivacyTermsActivity.class)).setup().get();
            shot(consent, "2-consent");
            consent.findViewById(R.id.btnAccept).performClick();
            Activity editor = Robolectric.buildActivity(UnityPlayerActivity.class, next(UnityPlayerActivity.class)).setup().get();
            shot(editor, "3-editor");
            Activity home = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // its views come 500 ms later
            View loading = home.findViewById(R.id.rl_loading_pager);
            for (int i = 0; i < 1000 && loading.getVisibility() == View.VISIBLE; i++) {
                idle();
                Thread.sleep(10);
            }
            shot(home, "4-home");
        } finally {
            server.stop();
        }
    }

    /** Runs what is posted and returns the activity start that followed, checking its screen. */
    static Intent next(Class<? extends Activity> screen) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void shot(Activity activity, String name) throws Exception {
        idle();
        View view = activity.getWindow().getDecorView();
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-" + name + ".png");
    }
}
