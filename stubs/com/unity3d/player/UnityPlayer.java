// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The real engine
// renders the slideshow; it cannot run here. This plain View lets UnityPlayerActivity hold it, its
// lifecycle and input calls do nothing, and UnitySendMessage logs each message under the tag
// "Unity" and keeps it in a list, so a run can read what the app told Unity.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent, as "object.method(arg)", oldest first. */
    public static final List<String> sentMessages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(0xFF101018);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        String message = gameObject + "." + method + "(" + arg + ")";
        synchronized (sentMessages) {
            sentMessages.add(message);
        }
        Log.i("Unity", message);
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }
}
