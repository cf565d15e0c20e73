import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import app.log.SlideshowPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void prefsWrittenByOneWrapperAreReadByAnother() {
        Context c = RuntimeEnvironment.getApplication();
        SlideshowPrefs.getSlideshowPrefs(c).putBoolean("pref_key_first_run", false);
        assertFalse(SlideshowPrefs.getSlideshowPrefs(c).getBoolean("pref_key_first_run", true));
    }
}
