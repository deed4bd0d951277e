/*
 * Opens each detail screen the way a user does, by clicking its opener on a real settings screen
 * and starting the activity from the intent that click produced. The slide helper then moves each
 * listed bar and reads the stored value straight back from the shared preferences file. Moved and
 * stored values differ where a bar has a limit, so each case also pins down that bar's range.
 */
package lorlaria.paperapps.bordertheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each detail screen, opened from its opener on the settings screen, stores what the wallpaper reads. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE);
    }

    /**
     * Fails early if the opener starts some other screen; the detail activity is built from the
     * very intent the click produced.
     */
    private static Activity openFromSettings(int opener, Class<? extends Activity> expected) {
        MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        settings.findViewById(opener).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Moves each bar to the value given and checks what lands under its key. */
    private void slide(Activity screen, int[] bars, String[] keys, int[] moveTo, int[] stored) {
        // Bars are moved one at a time and read back at once, so each value must be stored as soon
        // as the bar moves.
        for (int i = 0; i < bars.length; i++) {
            ((SeekBar) screen.findViewById(bars[i])).setProgress(moveTo[i]);
            // The key is the failure message, and -1 as default makes a missing key fail.
            assertEquals(keys[i], stored[i], prefs.getInt(keys[i], -1));
        }
    }

    @Test
    public void notchScreenStoresTheNotchShape() {
        Activity screen = openFromSettings(R.id.showNotchSettings, SettingsNotchActivity.class);
        // Width, height and both radii are stored as set; fullness moved to 150 stores 100, its
        // top value.
        slide(screen,
                new int[]{R.id.seekBarNotchWidth, R.id.seekBarNotchHeight, R.id.seekBarNotchRadiusTop,
                        R.id.seekBarNotchRadiusBottom, R.id.seekBarNotchFullnessBottom},
                new String[]{Consts.PREF_NOTCH_WIDTH, Consts.PREF_NOTCH_HEIGHT, Consts.PREF_NOTCH_RADIUS_TOP,
                        Consts.PREF_NOTCH_RADIUS_BOTTOM, Consts.PREF_NOTCH_FULLNESS_BOTTOM},
                new int[]{158, 80, 28, 50, 150},
                new int[]{158, 80, 28, 50, 100});
    }

    @Test
    public void imageScreenStoresPercentages() {
        Activity screen = openFromSettings(R.id.showImageSettings, BackImageSettingsActivity.class);
        // Desaturation moved to 150 stores 100, so these bars hold percentages from 0 up.
        slide(screen,
                new int[]{R.id.seekBarDesaturationLocked, R.id.seekBarDesaturationUnlocked,
                        R.id.seekBarVisibilityLocked, R.id.seekBarVisibilityUnlocked},
                new String[]{Consts.PREF_IMAGE_DESATURATION_LOCKED, Consts.PREF_IMAGE_DESATURATION_UNLOCKED,
                        Consts.PREF_IMAGE_VISIBILITY_LOCKED, Consts.PREF_IMAGE_VISIBILITY_UNLOCKED},
                new int[]{150, 50, 100, 40},
                new int[]{100, 50, 100, 40});
    }

    @Test
    public void nameScreenStoresTheNameItsSizeAndAFontFromOneToTwelve() {
        // Committed so the screen finds the name when it is created.
        prefs.edit().putString(Consts.PREF_NAME_STRING, "Border Light").commit();
        Activity screen = openFromSettings(R.id.showNameSettings, SettingNameActivity.class);
        EditText name = screen.findViewById(R.id.editName);
        assertEquals("Border Light", name.getText().toString());
        // Setting the text fires the watcher, which stores the two-line string unchanged.
        name.setText("Ann\nBee");
        assertEquals("Ann\nBee", prefs.getString(Consts.PREF_NAME_STRING, null));

        // The font bar is moved twice: 20 stores 12 and 0 stores 1, so the stored font always lies
        // from 1 to 12.
        slide(screen,
                new int[]{R.id.seekBarNameSize, R.id.seekBarNameFont, R.id.seekBarNameFont},
                new String[]{Consts.PREF_NAME_SIZE, Consts.PREF_NAME_TYPE, Consts.PREF_NAME_TYPE},
                new int[]{80, 20, 0},
                new int[]{80, 12, 1});
    }
}
