/*
 * Binds the four seek bars on this screen to their preference keys through the settings screen's
 * shared helper, so each bar move is stored where the wallpaper reads it; the activity keeps no
 * state of its own.
 */
package lorlaria.paperapps.bordertheme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Background image settings: desaturation and visibility, each on the lock screen and unlocked.
 */
public class BackImageSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is handed view ids, which resolve only once this layout is set.
        setContentView(R.layout.activity_back_image_settings);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarDesaturationLocked, Consts.PREF_IMAGE_DESATURATION_LOCKED);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarDesaturationUnlocked, Consts.PREF_IMAGE_DESATURATION_UNLOCKED);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarVisibilityLocked, Consts.PREF_IMAGE_VISIBILITY_LOCKED);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarVisibilityUnlocked, Consts.PREF_IMAGE_VISIBILITY_UNLOCKED);
    }
}
