/*
 * These tests drive the settings screen's copy and import buttons under Robolectric and check the
 * toast text, the stored preferences and whether the screen restarts. Each test seeds preferences,
 * then either copies through the button or puts text on the clipboard with importText and presses
 * import. Two import formats are used: the text BorderSettingsSerializer produces and an older one
 * that olderFormat builds. A successful import finishes the screen and starts a new one, so stored
 * values are read from the restarted screen's bars; a failed import leaves the screen running.
 */
package lorlaria.paperapps.bordertheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsClipboardTest {
    /**
     * Tests compare these against ShadowToast's latest text, so they must match the app's toasts
     * exactly.
     */
    private static final String IMPORTED = "Settings successfully imported from clipboard";
    private static final String FAILED = "Failed to import settings!";

    private Context app;
    private SharedPreferences prefs;
    private ClipboardManager clipboard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests seed and check this named file, so their assertions rely on the screen reading and
        // writing it too.
        prefs = app.getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE);
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static MainSettingsActivity open() {
        // setup() runs the activity through create, start and resume, so views exist and their
        // click listeners are attached before a test clicks them.
        return Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
    }

    /** Presses import on a settings screen with this text on the clipboard; returns the screen. */
    private MainSettingsActivity importText(String text) {
        // The clip is set before the screen opens; the import reads it only when the button is
        // clicked.
        clipboard.setPrimaryClip(ClipData.newPlainText("settings", text));
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.importSettings).performClick();
        return activity;
    }

    /** The older format: a Java-serialized map of preference names to values, in base64. */
    private static String olderFormat(Map<String, ?> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(entries);
        }
        // Marker prefix, then the base64 of the serialized map; every value must be Serializable
        // or writeObject throws.
        return "BORDERLIGHT_SET" + Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** After a successful import the screen restarts; returns the restarted one's bar. */
    private static SeekBar restartedBar(MainSettingsActivity activity, int bar) {
        // This holds only after a successful import. The restart intent is rebuilt into a fresh
        // screen, so its bar shows the stored values rather than the old screen's.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainSettingsActivity.class, restart).setup().get().findViewById(bar);
    }

    @Test
    public void copyThenChangeThenImportBringsTheCopiedValuesBack() {
        // commit() writes synchronously, so the screen opened next sees 33 and the notch flag.
        prefs.edit().putInt(Consts.PREF_BORDER_SIZE, 33).putBoolean(Consts.PREF_ENABLE_NOTCH, true).commit();
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.copySettings).performClick();
        assertEquals("Settings copied to clipboard!", ShadowToast.getTextOfLatestToast());
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text equals the serializer's output.
        assertEquals(new BorderSettingsSerializer(app).serialize(), copied);

        ((SeekBar) activity.findViewById(R.id.seekBarBorderSize)).setProgress(5);
        activity.findViewById(R.id.switchNotch).performClick();
        activity.findViewById(R.id.importSettings).performClick();
        assertEquals(IMPORTED, ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean(Consts.PREF_ENABLE_NOTCH, false));
        assertEquals(33, restartedBar(activity, R.id.seekBarBorderSize).getProgress());
    }

    @Test
    public void theImageFlagIsImportedOnlyWhenAnImageIsStored() throws Exception {
        prefs.edit().putBoolean(Consts.PREF_ENABLE_IMAGE, true).commit();
        // The bundle carries the image flag as true; the stored flag is then set false to see
        // whether import brings it back.
        String bundle = new BorderSettingsSerializer(app).serialize();
        prefs.edit().putBoolean(Consts.PREF_ENABLE_IMAGE, false).commit();
        importText(bundle);
        // With no stored image file, the imported true flag is not applied.
        assertFalse(prefs.getBoolean(Consts.PREF_ENABLE_IMAGE, false));

        // An empty file under the background image name is enough for the flag to be applied.
        new FileOutputStream(new File(app.getFilesDir(), Consts.BACKGROUND_IMAGE_FILENAME)).close();
        importText(bundle);
        assertTrue(prefs.getBoolean(Consts.PREF_ENABLE_IMAGE, false));
    }

    @Test
    public void theOlderFormatStoresEachEntryByItsType() throws Exception {
        // One entry of each type the import stores: int, boolean, String, long, float and string
        // set. Keys absent from Consts show that any key is kept.
        Map<String, Object> entries = new HashMap<>();
        entries.put(Consts.PREF_CYCLE_SPEED, 4);
        entries.put(Consts.PREF_ENABLE_NOTCH, true);
        entries.put(Consts.PREF_NAME_STRING, "Zed");
        entries.put("lorlaria.paperapps.bordertheme.long", 5L);
        entries.put("lorlaria.paperapps.bordertheme.float", 1.5f);
        entries.put("lorlaria.paperapps.bordertheme.set", new HashSet<>(Collections.singleton("a")));
        MainSettingsActivity activity = importText(olderFormat(entries));

        assertEquals(IMPORTED, ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean(Consts.PREF_ENABLE_NOTCH, false));
        assertEquals("Zed", prefs.getString(Consts.PREF_NAME_STRING, null));
        assertEquals(5L, prefs.getLong("lorlaria.paperapps.bordertheme.long", 0));
        assertEquals(1.5f, prefs.getFloat("lorlaria.paperapps.bordertheme.float", 0), 0);
        assertEquals(Collections.singleton("a"), prefs.getStringSet("lorlaria.paperapps.bordertheme.set", null));
        // Speed 4 appears on the restarted screen's speed bar.
        assertEquals(4, restartedBar(activity, R.id.seekBarSpeed).getProgress());
    }

    @Test
    public void theOlderFormatWithAForeignClassOrANullValueStoresNothing() throws Exception {
        Map<String, Object> foreign = new HashMap<>();
        foreign.put(Consts.PREF_CYCLE_SPEED, 4);
        // Date is not among the stored types; the second map holds a null value instead. Both must
        // fail.
        foreign.put("lorlaria.paperapps.bordertheme.date", new Date());
        Map<String, Object> withNull = new HashMap<>();
        withNull.put(Consts.PREF_CYCLE_SPEED, 4);
        withNull.put(Consts.PREF_NAME_STRING, null);
        for (Map<String, Object> entries : new Map[]{foreign, withNull}) {
            MainSettingsActivity activity = importText(olderFormat(entries));
            assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            // The valid speed entry from the same map is absent, so a failing map stores none of
            // its entries.
            assertFalse(prefs.contains(Consts.PREF_CYCLE_SPEED));
        }
    }

    @Test
    public void otherTextAnEmptyClipboardOrABrokenBundleChangesNothing() {
        prefs.edit().putInt(Consts.PREF_BORDER_SIZE, 33).commit();
        importText("hello");
        assertEquals("Clipboard does not contain Borderlight settings!", ShadowToast.getTextOfLatestToast());

        // An empty clipboard gives the failure toast, not the "does not contain" one that plain
        // text gets.
        clipboard.clearPrimaryClip();
        MainSettingsActivity activity = open();
        activity.findViewById(R.id.importSettings).performClick();
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        importText("[broken]");
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        // Only the seeded border size remains after all three attempts.
        assertEquals(1, prefs.getAll().size());
    }
}
