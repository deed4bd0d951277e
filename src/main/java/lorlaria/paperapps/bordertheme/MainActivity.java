/*
 * Serves as the launcher screen of a border live wallpaper: it asks for storage permissions, shows
 * a native ad, preloads an interstitial and offers two buttons. The activate button seeds the
 * private preference file with default border, notch, image and name values when the running
 * wallpaper is not from this package, then opens the system live-wallpaper preview for
 * BorderLightWallpaperService. The settings button first shows the interstitial when one is
 * loaded, after a one-second wait behind a progress dialog, and the interstitial's close callback
 * runs the same seeding step before opening MainSettingsActivity; without a loaded ad that step
 * runs at once. The static mobilesetup flag records that defaults were written in this process, so
 * later settings clicks can go straight to settings while this package's wallpaper is active.
 */
package lorlaria.paperapps.bordertheme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
    /**
     * Storage permissions checked by checkPermissions from onCreate; any not yet granted are
     * requested together in one call.
     */
    String[] permissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    Button active, settingBtn;
    ProgressDialog dialog;
    /**
     * Request code that onRequestPermissionsResult matches to recognize the answer to the storage
     * request.
     */
    int MULTIPLE_PERMISSIONS = 100;
    /**
     * Static handle to the running instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity setActivity;
    TextView txt;
    SharedPreferences prefs;
    /**
     * Latest native ad request; onAdLoaded compares the loaded ad against this field, so a
     * callback for an earlier ad object is ignored.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    /**
     * Creates a native ad for the unit id in the fb_native string resource and starts loading it.
     * All display work waits for onAdLoaded, so nothing here touches the layout, and a failed load
     * leaves the LOADING text in place.
     */
    private void showFBNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad) {
                    // Reached when the field was cleared or replaced by a newer request, so an
                    // older ad is never inflated.
                    return;
                }

                // Inflate Native Ad into Container
                if (txt != null) {
                    // Clears the LOADING... placeholder set in onCreate before the ad view
                    // appears.
                    txt.setText("");
                }
                inflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Builds the ad view from native_ad_unit, fills it from the ad's metadata and registers it
     * with the ad library. It appends to ll_native_ad_container, so each call adds one more ad
     * view instead of replacing the last one.
     */
    private void inflateAd(NativeAd nativeAd1) {

        // Detaches any views earlier registered to this ad, so the registerViewForInteraction call
        // at the end starts from a clean binding.
        nativeAd1.unregisterView();

        nativeAdContainer = findViewById(R.id.ll_native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with attachToRoot false so the container's layout params are applied, then
        // added explicitly on the next line.
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The AdChoices view goes in at index 0, ahead of any children ad_choices_container
        // already holds; that container is looked up in the activity layout, not inside adView.
        AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, nativeAd1, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd1.getAdvertiserName());
        nativeAdBody.setText(nativeAd1.getAdBodyText());

        nativeAdSocialContext.setText(nativeAd1.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd1.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd1.getAdCallToAction());
        sponsoredLabel.setText(nativeAd1.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button take clicks; media and icon views are
        // passed separately to the registration call.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd1.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }


    /**
     * Only the first grant result decides. An empty result array or a denial there shows a toast
     * and closes the activity. Results for any other request code are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MULTIPLE_PERMISSIONS) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please Allow Permission First", Toast.LENGTH_LONG).show();
                this.finish();
            }
            return;
        }
    }

    /**
     * Interstitial created and first loaded in onCreate, reloaded after each close, and nulled in
     * onDestroy.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Reads a string from the app's private preference file and falls back to "Border Light" when
     * the key is absent; the name seeding below relies on that fallback.
     */
    private String getStringPreference(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "Border Light");
    }

    /**
     * Boolean counterpart with a false fallback, so an unset enableimage reads as off.
     */
    private boolean getBooleanPreference(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }


    /**
     * Order matters here: setContentView must come before every findViewById, and txt gets its
     * LOADING text before the ad request so that onAdLoaded has a placeholder to clear. prefs is
     * assigned after the listeners are attached, which works because they only read it on click.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Requests missing storage permissions; the answer arrives later in
        // onRequestPermissionsResult while setup here continues.
        checkPermissions();
        setActivity = this;
        txt = findViewById(R.id.nativestatus);
        txt.setText("LOADING...");
        showFBNativeAd();
        settingBtn = findViewById(R.id.setting_button);
        active = findViewById(R.id.intro_button);
        settingBtn.setOnClickListener(new SettingButtonListener());
        active.setOnClickListener(new ActivateListener());

        prefs = getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE);

        // Shown by the settings button during its one-second wait and dismissed in onAdClosed.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait Ads is Loading");

        // Loaded here so an ad may be ready by the first settings click; SettingButtonListener
        // checks isLoaded before using it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AppDetail.ad_inter);
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest2);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Closes the progress dialog opened by the settings click that led to this ad.
                dialog.dismiss();
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                        .build();
                // An interstitial can be shown only once, so a fresh one is requested for the
                // next click, whichever path follows.
                mInterstitialAd.loadAd(adRequest);
                // With defaults already written in this process and this package's wallpaper
                // running, settings open at once. If querying the wallpaper throws, the close ends
                // here without opening settings.
                if (mobilesetup) {
                    try {
                        WallpaperManager wallManager = WallpaperManager.getInstance(MainActivity.this);
                        if (wallManager.getWallpaperInfo() != null && wallManager.getWallpaperInfo().getPackageName().equals(getPackageName())) {
                            startActivity(new Intent(MainActivity.this, MainSettingsActivity.class));
                            return;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                WallpaperManager wallManager = WallpaperManager.getInstance(MainActivity.this);
                // The defaults are written only when the current wallpaper is not from this
                // package, so the values of a running wallpaper are never reset here. Settings open
                // either way.
                if (wallManager.getWallpaperInfo() == null || !wallManager.getWallpaperInfo().getPackageName().equals(MainActivity.this.getPackageName())) {
                    SharedPreferences.Editor editManager = MainActivity.this.getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE).edit();
                    // Fixed starting values. The same set is also written by SettingButtonListener
                    // and ActivateListener, so a changed default must be repeated in all three
                    // places.
                    editManager.putInt("lorlaria.paperapps.bordertheme.cyclespeed", 10);
                    editManager.putInt("lorlaria.paperapps.bordertheme.bordersize", 20);
                    editManager.putInt("lorlaria.paperapps.bordertheme.bordersizelockscreen", 20);
                    editManager.putInt("lorlaria.paperapps.bordertheme.radiusbottom", 76);
                    editManager.putInt("lorlaria.paperapps.bordertheme.radiustop", 96);
                    editManager.putBoolean("lorlaria.paperapps.bordertheme.enablenotch", true);
                    editManager.putBoolean("lorlaria.paperapps.bordertheme.enablename", true);
                    // Writes back the stored flag unchanged, so only a missing key is turned into
                    // an explicit false.
                    if (!MainActivity.this.getBooleanPreference("lorlaria.paperapps.bordertheme.enableimage")) {
                        editManager.putBoolean("lorlaria.paperapps.bordertheme.enableimage", false);
                    } else {
                        editManager.putBoolean("lorlaria.paperapps.bordertheme.enableimage", true);
                    }
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchwidth", 158);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchheight", 80);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchradiustop", 28);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchradiusbottom", 50);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchfullnessbottom", 82);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagevisibilitylocked", 100);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagevisibilityunlocked", 40);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagedesaturationlocked", 0);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagedesaturationunlocked", 50);
                    // A stored name equal to "Border Light" in any case, or an absent one through
                    // the helper's fallback, is written as exactly "Border Light"; for example
                    // "border light" becomes "Border Light". Any other name is read from prefs,
                    // which is the same file, and kept.
                    if (MainActivity.this.getStringPreference("lorlaria.paperapps.bordertheme.name").equalsIgnoreCase("Border Light")) {
                        editManager.putString("lorlaria.paperapps.bordertheme.name", "Border Light");
                    } else {
                        editManager.putString("lorlaria.paperapps.bordertheme.name", MainActivity.this.prefs.getString("lorlaria.paperapps.bordertheme.name", "Border Light"));
                    }
                    editManager.putInt("lorlaria.paperapps.bordertheme.namesize", 80);
                    editManager.putInt("lorlaria.paperapps.bordertheme.fonttype", 1);
                    // apply writes to disk in the background, but the in-memory values are visible
                    // to readers of this preference file at once, so the settings screen started
                    // next sees them.
                    editManager.apply();
                    // Marks the defaults as written, so later clicks in this process can take the
                    // shortcut above.
                    mobilesetup = true;
                }
                // Reached both after seeding and when this package's wallpaper is already running
                // but mobilesetup is still false.
                startActivity(new Intent(MainActivity.this, MainSettingsActivity.class));
            }// onAdClosed
        });// addlistner
    }// onCreate


    /**
     * Static, so it lasts as long as the process rather than one activity instance, and it starts
     * false in each new process.
     */
    static boolean mobilesetup;

    /**
     * Routes a settings click either through the interstitial, whose close callback then opens
     * settings, or, when no ad is loaded, straight through the same seeding and navigation steps
     * as onAdClosed.
     */
    class SettingButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // isLoaded stays false while the reload requested in onAdClosed is pending, so a quick
            // second click goes straight to the settings path.
            if (mInterstitialAd.isLoaded()) {

                dialog.show();

                // Show the interstitial after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy clears the field if the screen went away during the delay.
                        if (mInterstitialAd != null) mInterstitialAd.show();
                    }
                }, 1000);


            } else {
                // Same shortcut as in onAdClosed: settings open directly when defaults are already
                // written and this package's wallpaper is active, and a thrown wallpaper query
                // ends the click.
                if (mobilesetup) {
                    try {
                        WallpaperManager wallManager = WallpaperManager.getInstance(MainActivity.this);
                        if (wallManager.getWallpaperInfo() != null && wallManager.getWallpaperInfo().getPackageName().equals(getPackageName())) {
                            startActivity(new Intent(MainActivity.this, MainSettingsActivity.class));
                            return;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                WallpaperManager wallManager = WallpaperManager.getInstance(MainActivity.this);
                // Seeds defaults only when no live wallpaper or another package's is running, then
                // always falls through to open settings.
                if (wallManager.getWallpaperInfo() == null || !wallManager.getWallpaperInfo().getPackageName().equals(MainActivity.this.getPackageName())) {
                    SharedPreferences.Editor editManager = MainActivity.this.getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE).edit();
                    editManager.putInt("lorlaria.paperapps.bordertheme.cyclespeed", 10);
                    editManager.putInt("lorlaria.paperapps.bordertheme.bordersize", 20);
                    editManager.putInt("lorlaria.paperapps.bordertheme.bordersizelockscreen", 20);
                    editManager.putInt("lorlaria.paperapps.bordertheme.radiusbottom", 76);
                    editManager.putInt("lorlaria.paperapps.bordertheme.radiustop", 96);
                    editManager.putBoolean("lorlaria.paperapps.bordertheme.enablenotch", true);
                    editManager.putBoolean("lorlaria.paperapps.bordertheme.enablename", true);
                    if (!MainActivity.this.getBooleanPreference("lorlaria.paperapps.bordertheme.enableimage")) {
                        editManager.putBoolean("lorlaria.paperapps.bordertheme.enableimage", false);
                    } else {
                        editManager.putBoolean("lorlaria.paperapps.bordertheme.enableimage", true);
                    }
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchwidth", 158);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchheight", 80);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchradiustop", 28);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchradiusbottom", 50);
                    editManager.putInt("lorlaria.paperapps.bordertheme.notchfullnessbottom", 82);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagevisibilitylocked", 100);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagevisibilityunlocked", 40);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagedesaturationlocked", 0);
                    editManager.putInt("lorlaria.paperapps.bordertheme.imagedesaturationunlocked", 50);
                    if (MainActivity.this.getStringPreference("lorlaria.paperapps.bordertheme.name").equalsIgnoreCase("Border Light")) {
                        editManager.putString("lorlaria.paperapps.bordertheme.name", "Border Light");
                    } else {
                        editManager.putString("lorlaria.paperapps.bordertheme.name", MainActivity.this.prefs.getString("lorlaria.paperapps.bordertheme.name", "Border Light"));
                    }
                    editManager.putInt("lorlaria.paperapps.bordertheme.namesize", 80);
                    editManager.putInt("lorlaria.paperapps.bordertheme.fonttype", 1);
                    editManager.apply();
                    mobilesetup = true;
                }
                startActivity(new Intent(MainActivity.this, MainSettingsActivity.class));
            }
        }
    }


    /**
     * Seeds the defaults under the same condition as the settings path, then always opens the
     * system preview with this package's wallpaper service preselected, whether or not it is
     * already running.
     */
    class ActivateListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            WallpaperManager wallManager = WallpaperManager.getInstance(MainActivity.this);
            if ((wallManager.getWallpaperInfo() == null || !wallManager.getWallpaperInfo().getPackageName().equals(MainActivity.this.getPackageName()))) {
                SharedPreferences.Editor mEditor = MainActivity.this.getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE).edit();
                // Keeps any stored image flag and turns a missing one into false, as in the other
                // two seeding blocks.
                if (!MainActivity.this.getBooleanPreference("lorlaria.paperapps.bordertheme.enableimage")) {
                    mEditor.putBoolean("lorlaria.paperapps.bordertheme.enableimage", false);
                } else {
                    mEditor.putBoolean("lorlaria.paperapps.bordertheme.enableimage", true);
                }
                mEditor.putInt("lorlaria.paperapps.bordertheme.imagevisibilityunlocked", 40);
                mEditor.putInt("lorlaria.paperapps.bordertheme.imagedesaturationlocked", 0);
                mEditor.putInt("lorlaria.paperapps.bordertheme.radiustop", 96);
                mEditor.putBoolean("lorlaria.paperapps.bordertheme.enablenotch", true);
                mEditor.putBoolean("lorlaria.paperapps.bordertheme.enablename", true);
                mEditor.putInt("lorlaria.paperapps.bordertheme.notchwidth", 158);
                mEditor.putInt("lorlaria.paperapps.bordertheme.notchheight", 80);
                mEditor.putInt("lorlaria.paperapps.bordertheme.imagedesaturationunlocked", 50);
                // Normalizes any case of "Border Light", or an absent name, to exactly "Border
                // Light" and keeps every other stored name.
                if (MainActivity.this.getStringPreference("lorlaria.paperapps.bordertheme.name").equalsIgnoreCase("Border Light")) {
                    mEditor.putString("lorlaria.paperapps.bordertheme.name", "Border Light");
                } else {
                    mEditor.putString("lorlaria.paperapps.bordertheme.name", MainActivity.this.prefs.getString("lorlaria.paperapps.bordertheme.name", "Border Light"));
                }
                mEditor.putInt("lorlaria.paperapps.bordertheme.namesize", 80);
                mEditor.putInt("lorlaria.paperapps.bordertheme.fonttype", 1);
                mEditor.putInt("lorlaria.paperapps.bordertheme.cyclespeed", 10);
                mEditor.putInt("lorlaria.paperapps.bordertheme.bordersize", 20);
                mEditor.putInt("lorlaria.paperapps.bordertheme.bordersizelockscreen", 20);
                mEditor.putInt("lorlaria.paperapps.bordertheme.radiusbottom", 76);
                mEditor.putInt("lorlaria.paperapps.bordertheme.notchradiustop", 28);
                mEditor.putInt("lorlaria.paperapps.bordertheme.notchradiusbottom", 50);
                mEditor.putInt("lorlaria.paperapps.bordertheme.notchfullnessbottom", 82);
                mEditor.putInt("lorlaria.paperapps.bordertheme.imagevisibilitylocked", 100);
                mEditor.apply();
                // Lets later settings clicks use the shortcut that opens settings directly while
                // this wallpaper is active.
                mobilesetup = true;
           }

            // The action and extra are the platform's live-wallpaper change action and component
            // extra, given as literal strings; the component names BorderLightWallpaperService in
            // this package.
            Intent wallIntent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            wallIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(MainActivity.this, BorderLightWallpaperService.class));
            startActivity(wallIntent);
        }

    }

    /**
     * Collects each listed permission not yet granted and requests them all in one call with
     * MULTIPLE_PERMISSIONS, returning true only when nothing was missing. For example, with read
     * granted and write not granted, only write is requested and false is returned.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the interstitial and the static one to this activity, so
        // neither is kept after this activity is destroyed.
        setActivity = null;
        mInterstitialAd = null;
    }
}
