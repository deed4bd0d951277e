// Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this class, which
// SDK 35 lacks; without it WallpaperManager.getInstance throws NoClassDefFoundError.
package android.app.wallpaper;

/**
 * Empty by design: only its presence on the test classpath matters.
 */
public final class WallpaperDescription {
}
