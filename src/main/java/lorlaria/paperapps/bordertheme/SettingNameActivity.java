/*
 * Stores the wallpaper's name text on every edit and binds the size and font bars to their keys
 * with the shared seek bar helper; all three values go to the same preferences file the wallpaper
 * reads.
 */
package lorlaria.paperapps.bordertheme;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Name settings: the text the wallpaper draws (one line per line typed), its size and its font.
 */
public class SettingNameActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_name);
        final SharedPreferences prefs = getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE);

        // The stored text is filled in before the watcher is attached, so loading it does not
        // write it straight back.
        EditText name = findViewById(R.id.editName);
        name.setText(prefs.getString(Consts.PREF_NAME_STRING, ""));
        name.addTextChangedListener(new TextWatcher() {
            // TextWatcher requires all three callbacks; only the one after the change does any
            // work.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole text is stored on each keystroke, newlines included, so one entry
                // holds every line of the name.
                prefs.edit().putString(Consts.PREF_NAME_STRING, s.toString()).apply();
            }
        });
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarNameSize, Consts.PREF_NAME_SIZE);
        // Fonts 1 to 12, as the wallpaper loads them.
        MainSettingsActivity.bindSeekBarToPref(this, R.id.seekBarNameFont, Consts.PREF_NAME_TYPE);
    }
}
