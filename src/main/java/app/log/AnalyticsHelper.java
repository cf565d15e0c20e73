package app.log;

import android.app.Application;

/**
 * The release build's analytics, made once in MyApplication.onCreate when logging is off. No
 * analytics service is part of this build, so making it starts nothing.
 */
public class AnalyticsHelper {

    public AnalyticsHelper(Application application) {
    }
}
