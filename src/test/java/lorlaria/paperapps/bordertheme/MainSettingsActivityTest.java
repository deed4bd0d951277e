/*
 * Builds the main settings screen over the shared preferences file and checks that bars and
 * switches show stored values and store each change. The image switch has two paths: with no
 * stored image file, turning it on opens an image chooser and leaves the flag off until a picked
 * result imports the file; with a file present it simply stores on and off. The stored file is the
 * one the image provider writes into the app's files folder.
 */
package lorlaria.paperapps.bordertheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {
    private SharedPreferences prefs;
    private File storedImage;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE);
        // The same file the image provider writes, so its presence decides which switch path runs.
        storedImage = new File(app.getFilesDir(), Consts.BACKGROUND_IMAGE_FILENAME);
    }

    private static MainSettingsActivity open() {
        return Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
    }

    private boolean imageFlag() {
        return prefs.getBoolean(Consts.PREF_ENABLE_IMAGE, false);
    }

    @Test
    public void controlsShowTheStoredValuesAndStoreEachChange() {
        int[] bars = {R.id.seekBarSpeed, R.id.seekBarBorderSize, R.id.seekBarBorderSizeLockscreen,
                R.id.seekBarRadiusBottom, R.id.seekBarRadiusTop};
        String[] keys = {Consts.PREF_CYCLE_SPEED, Consts.PREF_BORDER_SIZE, Consts.PREF_BORDER_SIZE_LOCKSCREEN,
                Consts.PREF_RADIUS_BOTTOM, Consts.PREF_RADIUS_TOP};
        // Distinct values per bar, so a bar bound to the wrong key shows up.
        int[] values = {19, 20, 21, 76, 96};
        SharedPreferences.Editor editor = prefs.edit().putBoolean(Consts.PREF_ENABLE_NOTCH, true);
        for (int i = 0; i < bars.length; i++) {
            editor.putInt(keys[i], values[i]);
        }
        editor.commit();
        MainSettingsActivity activity = open();
        assertEquals("", ((TextView) activity.findViewById(R.id.nativestatus)).getText().toString());

        for (int i = 0; i < bars.length; i++) {
            SeekBar bar = activity.findViewById(bars[i]);
            assertEquals(values[i], bar.getProgress());
            // Each bar moves by one and the new value must be stored at once.
            bar.setProgress(values[i] + 1);
            assertEquals(values[i] + 1, prefs.getInt(keys[i], 0));
        }
        Switch notch = activity.findViewById(R.id.switchNotch);
        Switch name = activity.findViewById(R.id.switchName);
        assertTrue(notch.isChecked());
        assertFalse(name.isChecked());
        // Clicking flips each switch, storing notch off and name on.
        notch.performClick();
        name.performClick();
        assertFalse(prefs.getBoolean(Consts.PREF_ENABLE_NOTCH, true));
        assertTrue(prefs.getBoolean(Consts.PREF_ENABLE_NAME, false));

        // The back image closes the screen.
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheImageOnWithoutOneOpensTheChooserAndImportsThePickedImage() throws Exception {
        MainSettingsActivity activity = open();
        Switch image = activity.findViewById(R.id.switchImage);
        // No image is stored yet, so turning on opens a chooser under request code 1 and leaves
        // both switch and flag off.
        image.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("Please select an image first.", ShadowToast.getTextOfLatestToast());
        assertFalse(image.isChecked());
        assertFalse(imageFlag());

        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Three arbitrary bytes; the import copies raw bytes without decoding them, so the
            // stored file is 3 bytes long.
            out.write(new byte[]{1, 2, 3});
        }
        // An OK result turns the flag on, sets the new-image flag and copies the file.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(imageFlag());
        assertTrue(prefs.getBoolean(Consts.PREF_HAS_NEW_IMAGE, false));
        assertEquals(3, storedImage.length());
    }

    @Test
    public void aCancelledPickAMissingResultOrAnUnreadableImageStoresFalse() {
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.switchImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent unreadable = new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png")));
        // Cancelled, OK with no data, and OK with a file that does not exist; the flag is set true
        // before each so only the result handling can store false.
        int[] results = {Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
        Intent[] data = {unreadable, null, unreadable};
        for (int i = 0; i < results.length; i++) {
            prefs.edit().putBoolean(Consts.PREF_ENABLE_IMAGE, true).commit();
            shadowOf(activity).receiveResult(chooser, results[i], data[i]);
            assertFalse(imageFlag());
        }
        assertFalse(storedImage.exists());
    }

    @Test
    public void withAnImageStoredTheImageSwitchSimplyStoresOnAndOff() throws Exception {
        // An empty file is enough, since only the file's existence is checked.
        new FileOutputStream(storedImage).close();
        MainSettingsActivity activity = open();
        Switch image = activity.findViewById(R.id.switchImage);
        image.performClick();
        assertTrue(imageFlag());
        // No chooser opens when an image is already stored.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        image.performClick();
        assertFalse(imageFlag());
    }
}
