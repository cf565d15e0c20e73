package device;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public abstract class DeviceUtils {

    /**
     * The Android API level, e.g. 29 for Android 10. Sent to Unity as it is.
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }
}
