import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.log.SlideshowPrefs;
import testsupport.AppTestBase;

public class BuildSmokeTest extends AppTestBase {
    @Test
    public void prefsWrittenByOneWrapperAreReadByAnother() {
        SlideshowPrefs.getSlideshowPrefs(RuntimeEnvironment.getApplication()).putBoolean("pref_key_first_run", false);
        assertFalse(SlideshowPrefs.getSlideshowPrefs(RuntimeEnvironment.getApplication()).getBoolean("pref_key_first_run", true));
    }

    @Test
    public void secondApplicationInTheSameRunStarts() {
        assertFalse(SlideshowPrefs.getSlideshowPrefs(RuntimeEnvironment.getApplication()).getBoolean("x", false));
    }
}
