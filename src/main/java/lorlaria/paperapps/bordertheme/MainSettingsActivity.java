/*
 * Lets the user set border options on one screen and move them in or out through the clipboard.
 * Seek bars and switches take their start values from the private preference file and write each
 * change back with apply. The detail screens reuse the static seek-bar binder. The image switch
 * opens a system picker when no image exists, and onActivityResult and onResume bring the stored
 * flag and the switch back in line. Clipboard import accepts two formats, and each success
 * restarts the activity so every control reloads the new values.
 */
package lorlaria.paperapps.bordertheme;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Settings screen that binds seek bars and switches to the preference file
 * "lorlaria.paperapps.bordertheme" and imports or exports settings through the clipboard.
 */
public class MainSettingsActivity extends AppCompatActivity {


    /**
     * Assigned in onCreate before any listener that uses it is attached. onActivityResult and the
     * switch listeners write through it, so they rely on onCreate having run first.
     */
    private SharedPreferences prefs;
    private AdView adView;
    /**
     * Status label that shows LOADING while the banner loads. The ad listener blanks it once an ad
     * arrives and leaves it unchanged on a load error.
     */
    TextView txt;

    /**
     * Exact class names the import stream may resolve; any other class named in the stream is
     * refused before it is loaded. java.lang.Number is listed because the serialized form of the
     * boxed numbers names it as their superclass.
     */
    private static final Set<String> SETTINGS_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap", "java.util.LinkedHashMap",
            "java.util.HashSet", "java.util.LinkedHashSet",
            "java.lang.String", "java.lang.Boolean", "java.lang.Integer",
            "java.lang.Float", "java.lang.Long", "java.lang.Number"));

    /**
     * Decodes Base64 text (the clipboard text after its prefix), reads one serialized Map from it
     * and copies each entry into the preference file by its type. Returns true only after every
     * entry has been staged and apply has run. Any failure while decoding, reading or copying
     * yields false with nothing applied, because entries are only staged in the editor until then.
     * A decoded object that is not a Map fails the cast with ClassCastException and lands in the
     * Throwable handler.
     */
    @SuppressWarnings("unchecked")
    public boolean deserializePrefsOld(String settings) throws IOException {
        SharedPreferences.Editor ed = getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE).edit();
        ByteArrayInputStream byteArrStream = null;
        ObjectInputStream objInStream = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which the Throwable handler below
            // catches while both streams are still null. A bad stream header throws an IOException
            // from the constructor instead.
            byteArrStream = new ByteArrayInputStream(Base64.decode(settings, Base64.DEFAULT));
            objInStream = new ObjectInputStream(byteArrStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Runs for every class descriptor in the stream, so one rejected name aborts
                    // readObject with InvalidClassException, an IOException handled by the first
                    // outer catch.
                    if (!SETTINGS_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unsupported settings type");
                    }
                    return super.resolveClass(desc);
                }
            };
            Map<String, ?> entries = (Map<String, ?>)objInStream.readObject();
            try {
                Set<? extends Map.Entry<String, ?>> entries2 = entries.entrySet();
                // Logs every imported key and value at error level.
                Log.e("entries", String.valueOf(entries2));
                for (Map.Entry<String, ?> entry : entries2) {

                    // Each value is stored by its runtime type. A Set is taken as Set<String>
                    // without checking its elements.
                    if (entry.getValue() instanceof Boolean) {
                        ed.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                    } else if (entry.getValue() instanceof String) {
                        ed.putString(entry.getKey(), (String)entry.getValue());
                    } else if (entry.getValue() instanceof Integer) {
                        // Any error from putInt is swallowed, so that entry is skipped and the
                        // import can still succeed.
                        try {
                            ed.putInt(entry.getKey(), (Integer) entry.getValue());
                        } catch (Throwable th) {}
                    } else if (entry.getValue() instanceof Float) {
                        ed.putFloat(entry.getKey(), (Float) entry.getValue());
                    } else if (entry.getValue() instanceof Long) {
                        ed.putLong(entry.getKey(), (Long) entry.getValue());
                    } else if (entry.getValue() instanceof Set) {
                        ed.putStringSet(entry.getKey(), (Set<String>)entry.getValue());
                    } else {
                        // A null value also ends here, as a NullPointerException from getClass().
                        // The catch below turns it into false, and nothing is stored.
                        String className = entry.getValue().getClass().getName();
                        throw new IllegalArgumentException("Type " + className + " is unknown");
                    }
                }
                // Reached only when every entry was staged; apply commits them together and writes
                // to disk in the background. An earlier failing entry jumps past this line,
                // leaving the file untouched.
                ed.apply();
                return true;
            } catch (Exception e) {

            }
            // After a copy failure the streams are closed here and control falls through to the
            // final cleanup, which closes them again and returns false.
            try {
                objInStream.close();
            } catch (IOException e2) {

            }
            if (byteArrStream != null) {
                byteArrStream.close();
            }
        } catch (IOException e3) {

            // Read failures, including a class rejected by resolveClass, close whatever streams
            // were opened and then reach the final return false.
            if (objInStream != null) {
                objInStream.close();
            }
            if (byteArrStream != null) {
                byteArrStream.close();
            }
        } catch (Throwable th2) {

            if (objInStream != null) {
                objInStream.close();
            }
            if (byteArrStream != null) {
                byteArrStream.close();
            }
        }
        // Shared cleanup for every path that did not return true. Closing an already closed stream
        // is harmless here, and errors are ignored.
        try {
            if (objInStream != null) {
                objInStream.close();
            }
            if (byteArrStream != null) {
                byteArrStream.close();
            }
        } catch (IOException e4) {

        }
        return false;
    }

    /**
     * Only request code 1, sent by the image switch, can turn the image flag on. The picked URI
     * goes to MyImageProvider.importFile, and the flag becomes true if that does not throw
     * IOException. Any other request code, a cancelled pick, a missing Intent or a failed import
     * stores false. This runs before onResume, which then copies the stored flag onto the switch.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Image picker
        if (requestCode == 1) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    try {
                        MyImageProvider p = new MyImageProvider();
                        p.importFile(data.getData(), this);
                        prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enableimage", true).apply();
                    } catch (IOException e) {
                        e.printStackTrace();
                        prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enableimage", false).apply();
                    }
                } else {
                    prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enableimage", false).apply();
                }
            } else {
                prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enableimage", false).apply();
            }
        } else {
            prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enableimage", false).apply();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads a flag from the shared file, giving false when the key is absent. Used for the image
     * switch in onCreate and onResume.
     */
    private boolean getBooleanPreference(String preferenceName) {
        return getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE).getBoolean(preferenceName, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        txt = findViewById(R.id.nativestatus);
        txt.setText("LOADING...");
        // The banner is built only when Const.isShow is true. Otherwise the label keeps showing
        // LOADING.
        if (Const.isShow) {
            final RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);

            adView = new AdView(MainSettingsActivity.this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
            adViewContainer.addView(adView);

            adView.loadAd();


            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (txt != null) {
                        txt.setText("");
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }


        ImageView img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Basic setup
        prefs = getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE);

        // Bound after prefs is assigned. Each bar shows its stored int and persists every change,
        // so no later setup is needed.
        bindSeekBarToPref(this, R.id.seekBarSpeed, "lorlaria.paperapps.bordertheme.cyclespeed");
        bindSeekBarToPref(this, R.id.seekBarBorderSize, "lorlaria.paperapps.bordertheme.bordersize");
        bindSeekBarToPref(this, R.id.seekBarBorderSizeLockscreen, "lorlaria.paperapps.bordertheme.bordersizelockscreen");
        bindSeekBarToPref(this, R.id.seekBarRadiusBottom, "lorlaria.paperapps.bordertheme.radiusbottom");
        bindSeekBarToPref(this, R.id.seekBarRadiusTop, "lorlaria.paperapps.bordertheme.radiustop");

        // Notch and name switch handling
        final Switch notchSwitch = findViewById(R.id.switchNotch);
        final Switch nameSwitch = findViewById(R.id.switchName);
        // The start state is set before the listener is attached, so loading it does not write the
        // value back.
        notchSwitch.setChecked(prefs.getBoolean("lorlaria.paperapps.bordertheme.enablenotch",false));
        notchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enablenotch", isChecked).apply();
            }
        });
        nameSwitch.setChecked(prefs.getBoolean("lorlaria.paperapps.bordertheme.enablename",false));
        nameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enablename", isChecked).apply();
            }
        });

        // Image switch handling
        final Switch imageSwitch = findViewById(R.id.switchImage);
        // Set before the listener exists, so showing a stored true here cannot launch the picker.
        if (!getBooleanPreference("lorlaria.paperapps.bordertheme.enableimage")) {
            imageSwitch.setChecked(false);
        } else {
            imageSwitch.setChecked(true);
        }
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on with no stored image opens the chooser with request code 1
                // instead of saving; onActivityResult stores the outcome.
                if (isChecked && !new MyImageProvider().hasImage(MainSettingsActivity.this)) {
                    Intent mIntent = new Intent();
                    mIntent.setType("image/*");
                    mIntent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(mIntent, "Select image"), 1);
                    Toast.makeText(MainSettingsActivity.this, "Please select an image first.", Toast.LENGTH_LONG).show();
                    // Resets the switch to the stored flag. If that flag is false, the switch goes
                    // back off, which re-enters this listener with false and stores false, so the
                    // flag stays off until a pick succeeds.
                    imageSwitch.setChecked(prefs.getBoolean("lorlaria.paperapps.bordertheme.enableimage",false));
                } else {
                    // Turning the switch off, or on while an image is present, only stores the new
                    // state.
                    prefs.edit().putBoolean("lorlaria.paperapps.bordertheme.enableimage", isChecked).apply();
                }

            }
        });

        // Notch settings opener
        findViewById(R.id.showNotchSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSettingsActivity.this, SettingsNotchActivity.class));
            }
        });
        findViewById(R.id.showImageSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSettingsActivity.this, BackImageSettingsActivity.class));
            }
        });
        findViewById(R.id.showNameSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSettingsActivity.this, SettingNameActivity.class));
            }
        });

        findViewById(R.id.copySettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // serialize returns null on failure, which shows the error toast and leaves the
                // clipboard untouched.
                String settings = new BorderSettingsSerializer(MainSettingsActivity.this).serialize();
                if (settings != null) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Borderlight settings", settings);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MainSettingsActivity.this, "Settings copied to clipboard!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainSettingsActivity.this, "Failed to export settings!", Toast.LENGTH_LONG).show();
                }


            }
        });
        findViewById(R.id.importSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // A missing clip or an item without text raises NullPointerException here, and
                    // the catch below reports a failed import.
                    String item = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    // The BORDERLIGHT_SET prefix marks the serialized-map format. The text after
                    // those 15 characters is passed on as the Base64 payload.
                    if (item.startsWith("BORDERLIGHT_SET")) {
                        if (deserializePrefsOld(item.substring("BORDERLIGHT_SET".length()))) {
                            Toast.makeText(MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_LONG).show();
                            // Restarting with the same Intent rebuilds the screen, so every seek
                            // bar and switch reloads from the imported values.
                            final Intent mIntent = getIntent();
                            finish();
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
                        }
                    } else if (item.startsWith("[") && item.endsWith("]")) {
                        if (new BorderSettingsSerializer(MainSettingsActivity.this).deserialize(item)) {
                            Toast.makeText(MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_LONG).show();
                            final Intent mIntent = getIntent();
                            finish();
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(MainSettingsActivity.this, "Clipboard does not contain Borderlight settings!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Syncs the image switch with the stored flag each time the screen returns, which picks up the
     * picker result and changes made on other screens. The listener is already attached, so a
     * state change here runs it: turning on checks hasImage again, and turning off stores false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getBooleanPreference("lorlaria.paperapps.bordertheme.enableimage")) {
            ((Switch)findViewById(R.id.switchImage)).setChecked(false);
        } else {
            ((Switch)findViewById(R.id.switchImage)).setChecked(true);
        }
    }
    /**
     * Shows the stored int, or 0 when absent. Every progress change is written at once, including
     * changes made in code. Serves this screen and the three detail screens.
     */
    static void bindSeekBarToPref(final Activity activity, final int id, final String pref) {
        // Uses the same file name as every other access in this class, so the detail screens read
        // and write the same values.
        final SharedPreferences prefs = activity.getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE);
        SeekBar seek = activity.findViewById(id);
        // Progress is set before the listener is attached, so the start value is not written back.
        // An absent key shows 0 and is stored only once the bar moves.
        seek.setProgress(prefs.getInt(pref, 0));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(pref, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

}
