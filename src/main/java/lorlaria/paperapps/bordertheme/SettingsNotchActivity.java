/*
 * Binds the five notch-shape seek bars to their preference keys through the shared helper on the
 * settings screen, so each value lands in the preferences file as the bar moves; the activity
 * holds no state of its own.
 */
package lorlaria.paperapps.bordertheme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Notch settings; each change rebuilds the running wallpaper's outline through its listener.
 */
public class SettingsNotchActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notch);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarNotchWidth, Consts.PREF_NOTCH_WIDTH);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarNotchHeight, Consts.PREF_NOTCH_HEIGHT);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarNotchRadiusTop, Consts.PREF_NOTCH_RADIUS_TOP);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarNotchRadiusBottom, Consts.PREF_NOTCH_RADIUS_BOTTOM);
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarNotchFullnessBottom, Consts.PREF_NOTCH_FULLNESS_BOTTOM);
    }
}
