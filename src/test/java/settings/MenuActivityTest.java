/*
 * Unity's OpenMenuScreen starts MenuActivity. The test builds that activity from the captured
 * intent, clicks each card and reads the intent every click starts. next() pops started intents in
 * order, so each click must be followed by exactly one read, or later asserts compare the wrong
 * intent.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.activity.InfoActivity;
import com.example.landscapepkmaster.activity.MenuActivity;
import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.google.android.gms.ads.AdView;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class MenuActivityTest extends SettingsTestSupport {

    @Test
    public void unityOpensTheMenuWhoseCardsStartTheirScreens() {
        // unityActivity() has already dropped the home screen from the started list, so next()
        // returns the menu intent.
        AndroidPluginClass.OpenMenuScreen(unityActivity());
        Intent open = next();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, open);
        // Remote values are set on the built but not yet created activity, so its setup already
        // sees ads switched on with a banner id.
        remoteConfig(controller.get(), "remote_ad_on_off", "1", "remote_banner_id", "banner-1");
        MenuActivity menu = controller.setup().get();
        idle();
        // No fill: the banner is in its container, which stays hidden.
        ViewGroup banner = menu.findViewById(R.id.frmlAdBottomContainer);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());

        // Invite and Rate both point at this package's store page: invite as shared text, rate as
        // a market uri.
        menu.findViewById(R.id.cvInviteFriends).performClick();
        Intent invite = next();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + menu.getPackageName()));
        menu.findViewById(R.id.cvRateUs).performClick();
        assertEquals("market://details?id=" + menu.getPackageName(), next().getDataString());
        menu.findViewById(R.id.cvPrivacy).performClick();
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        // Feedback starts a chooser wrapping the mail intent, so the SENDTO intent is read from
        // EXTRA_INTENT.
        menu.findViewById(R.id.cvFeedback).performClick();
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        menu.findViewById(R.id.cvMyMovie).performClick();
        assertEquals(MyCreationActivity.class.getName(), next().getComponent().getClassName());
        // Opening Info is the step after which the menu is expected to be finishing.
        menu.findViewById(R.id.cvInfo).performClick();
        Intent info = next();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(menu.isFinishing());

        InfoActivity infoScreen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertEquals("Info", infoScreen.titleView.getText().toString());
        // The home (up) item finishes the Info screen.
        infoScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(infoScreen.isFinishing());
    }
}
