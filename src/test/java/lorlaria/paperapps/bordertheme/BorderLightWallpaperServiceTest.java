/*
 * Renders real frames of the border wallpaper into a bitmap and checks chosen pixels. Each case
 * writes settings, calls show to start the engine through its create, size and visibility
 * callbacks, then steps the main looper one task at a time with frame, which returns how many
 * frames the surface has recorded. Pixel checks rely on the base settings from setUp: a 20 pixel
 * border, square corners, and a notch 20 wide and 40 tall at the top centre. Settings changed
 * while the engine runs are picked up on the next frame.
 */
package lorlaria.paperapps.bordertheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Drives the wallpaper's engine as its host does, on a surface that keeps each frame in a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderLightWallpaperServiceTest {
    /**
     * A fully transparent pixel, where nothing was drawn.
     */
    private static final int CLEAR = 0;
    /**
     * Opaque black, as painted inside the notch.
     */
    private static final int BLACK = 0xFF000000;

    private Application app;
    private SharedPreferences prefs;
    private WallpaperService.Engine engine;
    private StartApp.HostSurface surface;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE);
        // Committed rather than applied so the values are on hand before the engine first reads
        // them.
        prefs.edit().putInt(Consts.PREF_BORDER_SIZE, 20).putInt(Consts.PREF_BORDER_SIZE_LOCKSCREEN, 20)
                .putInt(Consts.PREF_RADIUS_TOP, 0).putInt(Consts.PREF_RADIUS_BOTTOM, 0)
                .putBoolean(Consts.PREF_ENABLE_NOTCH, true).putInt(Consts.PREF_NOTCH_WIDTH, 20)
                .putInt(Consts.PREF_NOTCH_HEIGHT, 40).putBoolean(Consts.PREF_ENABLE_NAME, false).commit();
    }

    /** Starts the engine on a surface of the given size, visible, and lets the border grow in. */
    private void show(int width, int height) throws InterruptedException {
        // The callbacks follow the order a host uses: create, then the surface size, then visible.
        engine = Robolectric.setupService(BorderLightWallpaperService.class).onCreateEngine();
        surface = new StartApp.HostSurface(width, height);
        engine.onCreate(surface.holder());
        engine.onSurfaceChanged(surface.holder(), 0, width, height);
        engine.onVisibilityChanged(true);
        // The wait is in real time; afterwards the first frame already shows the full border,
        // while a frame drawn right after becoming visible again shows none.
        Thread.sleep(1400);
    }

    private int frame() {
        // Runs only the next queued main-looper task, so each call lets at most one scheduled draw
        // happen.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return surface.frames;
    }

    private static boolean isBorder(int pixel) {
        // Opaque and not black, so the black notch and the clear middle both fail; 0xFF000000 has
        // alpha 255 but no colour and returns false.
        return Color.alpha(pixel) == 255 && (pixel & 0xFFFFFF) != 0;
    }

    /** A picked image: a red 50 by 50 square. */
    private File redImage() throws Exception {
        Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void drawsFrameAfterFrameWithTheBorderGrowingInAndTheNotchUntilHiddenOrDestroyed() throws Exception {
        // On a 200 by 400 surface, (2, 200) lies in the 20 pixel left border, (100, 20) inside the
        // 20 by 40 notch at top centre, and (100, 200) in the empty middle.
        show(200, 400);
        assertEquals(1, frame());
        assertTrue(isBorder(surface.bitmap.getPixel(2, 200)));
        assertEquals(BLACK, surface.bitmap.getPixel(100, 20));
        assertEquals(CLEAR, surface.bitmap.getPixel(100, 200));
        // A second frame with no input shows the engine keeps scheduling draws by itself.
        assertEquals(2, frame());

        // Shown again, the border starts from nothing for its first 300 ms.
        engine.onVisibilityChanged(false);
        // Running every due task without the frame count rising shows a hidden engine schedules no
        // draws.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, surface.frames);
        engine.onVisibilityChanged(true);
        assertEquals(3, frame());
        // The first frame after showing again falls inside the grow-in window, so the left edge is
        // still clear.
        assertEquals(CLEAR, surface.bitmap.getPixel(2, 200));

        engine.onDestroy();
        // After destroy no queued draw reaches the surface.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, surface.frames);
    }

    @Test
    public void landscapeSwapsTheSizesLeavesTheNotchOutAndCentresTheName() throws Exception {
        // The landscape qualifier makes the engine lay the portrait shape out rotated on a wide
        // surface.
        RuntimeEnvironment.setQualifiers("+land");
        prefs.edit().putBoolean(Consts.PREF_ENABLE_NAME, true).putString(Consts.PREF_NAME_STRING, "W")
                .putInt(Consts.PREF_NAME_SIZE, 80).commit();
        show(400, 200);
        frame();
        // The portrait top edge lies along the left of the landscape surface.
        assertTrue(isBorder(surface.bitmap.getPixel(2, 100)));
        // A 40 pixel notch on the rotated top edge would reach x = 40, so a clear pixel at x = 20
        // shows the notch is left out in landscape.
        assertEquals(CLEAR, surface.bitmap.getPixel(20, 100));
        assertTrue(isBorder(surface.bitmap.getPixel(397, 100)));
        assertTrue(isBorder(surface.bitmap.getPixel(200, 197)));
        // Counts drawn pixels in the 40 by 40 box around the centre (200, 100); any at all means
        // the name is drawn there.
        int nameAtCentre = 0;
        for (int x = 180; x < 220; x++) {
            for (int y = 80; y < 120; y++) {
                if (surface.bitmap.getPixel(x, y) != CLEAR) nameAtCentre++;
            }
        }
        assertTrue(nameAtCentre > 0);
    }

    @Test
    public void theLockScreenUsesItsOwnBorderAndImageValues() throws Exception {
        // Imported before the engine starts, so the image and its new-image flag are there on the
        // first frame.
        new MyImageProvider().importFile(Uri.fromFile(redImage()), app);
        // Locked: 60 pixel border, image fully visible and not desaturated; unlocked: 4 pixel
        // border, image 40 percent visible and fully desaturated.
        prefs.edit().putBoolean(Consts.PREF_ENABLE_IMAGE, true)
                .putInt(Consts.PREF_BORDER_SIZE_LOCKSCREEN, 60).putInt(Consts.PREF_BORDER_SIZE, 4)
                .putInt(Consts.PREF_IMAGE_VISIBILITY_LOCKED, 100).putInt(Consts.PREF_IMAGE_DESATURATION_LOCKED, 0)
                .putInt(Consts.PREF_IMAGE_VISIBILITY_UNLOCKED, 40).putInt(Consts.PREF_IMAGE_DESATURATION_UNLOCKED, 100)
                .commit();
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // Restricted input mode on the shadow keyguard is how this case presents the lock screen.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        show(200, 400);
        frame();
        // x = 25 lies inside a 60 pixel border but well outside a 4 pixel one.
        assertTrue(isBorder(surface.bitmap.getPixel(25, 200)));
        // Full visibility with no desaturation leaves the red image exactly red at the centre.
        assertEquals(0xFFFF0000, surface.bitmap.getPixel(100, 200));

        shadowOf(keyguard).setinRestrictedInputMode(false);
        // Only the keyguard changes, so the next frame alone must switch to the unlocked values.
        frame();
        assertEquals(CLEAR, surface.bitmap.getPixel(25, 200));
        int grey = surface.bitmap.getPixel(100, 200);
        // Full desaturation makes red and green equal within 2; the low red level shows the image
        // drawn faint.
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertTrue(Color.red(grey) < 0x40);
    }

    @Test
    public void followsTheSettingsWhileRunning() throws Exception {
        show(200, 400);
        frame();
        // With square corners the corner pixel is border.
        assertTrue(isBorder(surface.bitmap.getPixel(2, 2)));

        // Applied while running: a 5 pixel notch no longer reaches y = 20, and a top radius of 100
        // rounds the corner away so (2, 2) turns black.
        prefs.edit().putInt(Consts.PREF_NOTCH_HEIGHT, 5).putInt(Consts.PREF_RADIUS_TOP, 100).apply();
        frame();
        assertEquals(CLEAR, surface.bitmap.getPixel(100, 20));
        assertEquals(BLACK, surface.bitmap.getPixel(2, 2));

        prefs.edit().putBoolean(Consts.PREF_ENABLE_IMAGE, true).apply();
        new MyImageProvider().importFile(Uri.fromFile(redImage()), app);
        // The default of true means this passes only if the key is present and false, that is, the
        // running engine has already taken and cleared the flag by the time the import returns.
        assertFalse(prefs.getBoolean(Consts.PREF_HAS_NEW_IMAGE, true));
        frame();
        int image = surface.bitmap.getPixel(100, 200);
        // A loose check, since the unlocked image values are not set here; red well above green
        // shows the image is drawn.
        assertTrue(Color.red(image) > 2 * Color.green(image));

        prefs.edit().putBoolean(Consts.PREF_ENABLE_IMAGE, false).putBoolean(Consts.PREF_ENABLE_NAME, true)
                .putString(Consts.PREF_NAME_STRING, "W").putInt(Consts.PREF_NAME_SIZE, 80)
                .putInt(Consts.PREF_NAME_TYPE, 1).apply();
        frame();
        // Copied because the next frame is compared against it.
        Bitmap first = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        prefs.edit().putString(Consts.PREF_NAME_STRING, "W\nW").apply();
        frame();
        Bitmap twoLines = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Each later step changes one name setting (a second line, a smaller size, font 1 to 12)
        // and expects a different frame.
        assertFalse(first.sameAs(twoLines));
        prefs.edit().putInt(Consts.PREF_NAME_SIZE, 40).apply();
        frame();
        Bitmap smaller = surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(twoLines.sameAs(smaller));
        prefs.edit().putInt(Consts.PREF_NAME_TYPE, 12).apply();
        frame();
        assertFalse(smaller.sameAs(surface.bitmap));
    }

    @Test
    public void wallpaperColoursComeFromTheBackgroundDrawable() throws Exception {
        show(200, 400);
        // Colours are asked for without running a frame, and must match the background drawable.
        assertEquals(0xFF203060, engine.onComputeColors().getPrimaryColor().toArgb());
    }
}
