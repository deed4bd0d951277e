/*
 * Drives the launch screen and checks what it stores, asks for and starts. Cases cover the storage
 * permission request and its answers, the Activate button that stores defaults unless this
 * wallpaper is already active and then opens the live wallpaper picker, and the Settings button,
 * which shows a loaded interstitial after a delay before running the same flow and otherwise runs
 * it at once. Main looper tasks are stepped by hand so that an ad load started after one is shown
 * stays pending. Each started intent is taken with getNextStartedActivity, which removes it, so
 * later checks see only new starts.
 */
package lorlaria.paperapps.bordertheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two storage permissions, in the order the answer arrays below match them.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE);
        // A static flag keeps its value across cases run in one process, so each case starts it
        // false.
        MainActivity.mobilesetup = false;
    }

    private void makeThisWallpaperActive() throws Exception {
        // The permission has to be granted before the wallpaper manager accepts the component,
        // after which it reports this service as active.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, BorderLightWallpaperService.class));
    }

    /** Runs what is due now, then only the delayed show, so that a new ad load stays pending. */
    private static void showTheAdAfterItsDelay() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static ComponentName nextStarted(MainActivity activity) {
        // Null when nothing was started since the last call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent();
    }

    @Test
    public void launchShowsStatusAndButtonsAsksForStorageAndFillsTheAd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Activate", ((Button) activity.findViewById(R.id.intro_button)).getText().toString());
        assertEquals("Settings", ((Button) activity.findViewById(R.id.setting_button)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With neither permission granted both are asked for, under request code 100.
        assertEquals(100, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // Running all due tasks lets the native ad load and place one view in its container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) activity.findViewById(R.id.nativestatus)).getText().toString());
        LinearLayout container = activity.findViewById(R.id.ll_native_ad_container);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void onlyMissingPermissionsAreAskedAndADenialOrEmptyAnswerClosesTheScreen() {
        // With read already granted only write is asked for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // Both granted keeps the screen open; a single denial closes it with a toast.
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(100, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals("Please Allow Permission First", ShadowToast.getTextOfLatestToast());

        MainActivity cancelled = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empty answer arrays, as when the request is interrupted, also close the screen.
        cancelled.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void activateStoresDefaultsKeepingImageAndNameThenAsksThePicker() {
        // Image on, a name and a non-default speed, to see which values Activate replaces.
        prefs.edit().putBoolean(Consts.PREF_ENABLE_IMAGE, true).putString(Consts.PREF_NAME_STRING, "Ann")
                .putInt(Consts.PREF_CYCLE_SPEED, 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.intro_button).performClick();

        // Speed returns to 10 and the notch width to 158, while the image flag and name are kept.
        assertEquals(10, prefs.getInt(Consts.PREF_CYCLE_SPEED, 0));
        assertEquals(158, prefs.getInt(Consts.PREF_NOTCH_WIDTH, 0));
        assertTrue(prefs.getBoolean(Consts.PREF_ENABLE_IMAGE, false));
        assertEquals("Ann", prefs.getString(Consts.PREF_NAME_STRING, null));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        // The picker is pointed at this app's wallpaper service.
        assertEquals(new ComponentName(app, BorderLightWallpaperService.class),
                picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
    }

    @Test
    public void activateWithThisWallpaperActiveResetsNothing() throws Exception {
        // With the wallpaper already active nothing is reset: the speed stays 3, yet the picker is
        // still opened.
        makeThisWallpaperActive();
        prefs.edit().putInt(Consts.PREF_CYCLE_SPEED, 3).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.intro_button).performClick();

        assertEquals(3, prefs.getInt(Consts.PREF_CYCLE_SPEED, 0));
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsShowsTheLoadedAdFirstAndRunsAtOnceWithoutOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.setting_button).performClick();
        // A waiting dialog shows and nothing starts before the ad's delay.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertNull(nextStarted(activity));

        // A second later the ad shows; the stand-in closes it at once.
        showTheAdAfterItsDelay();
        assertFalse(wait.isShowing());
        // Once the ad closes, defaults are stored (border 20), the static flag is set, and the
        // settings screen starts.
        assertEquals(20, prefs.getInt(Consts.PREF_BORDER_SIZE, 0));
        assertTrue(MainActivity.mobilesetup);
        assertEquals(new ComponentName(app, MainSettingsActivity.class), nextStarted(activity));

        // The next ad is still loading: the same flow runs at once.
        prefs.edit().putInt(Consts.PREF_BORDER_SIZE, 5).commit();
        activity.findViewById(R.id.setting_button).performClick();
        assertFalse(wait.isShowing());
        assertEquals(20, prefs.getInt(Consts.PREF_BORDER_SIZE, 0));
        assertEquals(new ComponentName(app, MainSettingsActivity.class), nextStarted(activity));
    }

    @Test
    public void settingsWithThisWallpaperActiveOpensSettingsWithoutResetInBothPaths() throws Exception {
        // Active wallpaper, so neither path may reset settings.
        makeThisWallpaperActive();
        prefs.edit().putInt(Consts.PREF_CYCLE_SPEED, 3).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.setting_button).performClick();
        showTheAdAfterItsDelay();
        assertEquals(new ComponentName(app, MainSettingsActivity.class), nextStarted(activity));

        // The next ad is still loading, so this click takes the path without one.
        activity.findViewById(R.id.setting_button).performClick();
        assertEquals(new ComponentName(app, MainSettingsActivity.class), nextStarted(activity));
        assertEquals(3, prefs.getInt(Consts.PREF_CYCLE_SPEED, 0));
        // The reset was skipped in both paths, so the speed stays 3 and the static flag is never
        // set.
        assertFalse(MainActivity.mobilesetup);

        // Once it has loaded, the next click shows it again; the screen closing during the
        // delay cancels it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setting_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Destroying the screen while the delayed show is still queued must stop it from starting
        // anything, even once every task has run.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertNull(nextStarted(activity));
    }
}
