package lorlaria.paperapps.bordertheme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;

/**
 * Starts the app in its host, Robolectric: the launcher's start of MainActivity, then the
 * wallpaper system's start of BorderLightWallpaperService. Not a test: it prints and asserts
 * nothing. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the screen posted while starting, so the printed texts are the settled
        // ones.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main screen:");
        printTexts(main.get().getWindow().getDecorView());

        WallpaperService service = Robolectric.setupService(BorderLightWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // Pixels can be read back only because the class runs in native graphics mode.
        HostSurface surface = new HostSurface(1080, 2280);
        // Same order as the wallpaper system: create, give the surface size, then make it visible.
        engine.onCreate(surface.holder());
        engine.onSurfaceChanged(surface.holder(), 0, 1080, 2280);
        engine.onVisibilityChanged(true);
        for (int frame = 1; frame <= 5; frame++) {
            // The draw loop posts itself again at once, so frames run one at a time; the border
            // grows in over its first second and a half.
            shadowOf(Looper.getMainLooper()).runOneTask();
            System.out.printf("Wallpaper frame %d drawn on 1080x2280: pixel at the left edge #%08x%n",
                    surface.frames, surface.bitmap.getPixel(4, 1140));
            // Frames land about 0.4 s apart, so the fifth, near 1.6 s, comes after the 1.5 s
            // grow-in.
            Thread.sleep(400);
        }
        // Hidden before destroyed, as the host does.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Views without an id print with an empty name; asking for the entry name of NO_ID
            // would throw.
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The host's surface: every frame is drawn into one bitmap of the surface's size. */
    static class HostSurface extends Surface {
        final Bitmap bitmap;
        int frames;

        HostSurface(int width, int height) {
            // The texture only satisfies the Surface constructor; drawing goes to the bitmap.
            super(new SurfaceTexture(0));
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockHardwareCanvas() {
            // A fresh canvas each time, but always on the same bitmap, so it holds the latest
            // frame.
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Posting only counts the frame; the pixels are already in the bitmap.
            frames++;
        }

        /** The holder the host hands the engine: only its surface is asked for. */
        SurfaceHolder holder() {
            return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[]{SurfaceHolder.class},
                    (proxy, method, args) -> method.getName().equals("getSurface") ? this : null);
        }
    }
}
