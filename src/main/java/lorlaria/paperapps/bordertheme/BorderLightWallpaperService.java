/*
 * Draws a live wallpaper: a rounded border, optionally with a notch, stroked with a rotating
 * colour sweep, plus an optional background image and centred text, with everything outside the
 * border painted black. The engine builds its paints, path and gradient in onSurfaceChanged from
 * values in shared preferences. A preference listener rebuilds the path, image or text when those
 * settings change. onVisibilityChanged starts a loop in which draw posts itself back to the
 * handler for as long as the wallpaper is visible. Each frame reads the keyguard state and blends
 * stroke width and image colour between the lock-screen and unlocked settings.
 */
package lorlaria.paperapps.bordertheme;

import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public class BorderLightWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new LightWallpaperEngine();
	}

	private class LightWallpaperEngine extends Engine {
		private Handler handler = new Handler();

		private Paint borderPaint;
		private Paint namepaint;
		private Paint blackPaint;
		private Path path;
		private Path invPath;
		private SweepGradient grad;
		private boolean visible;
		private long showTime = 0;
		private SharedPreferences prefs;
		private boolean unlockedInstantly;
		private long unlockTime = 0;
		private boolean locked;
		private boolean mRotated;

		private SurfaceHolder holder;
		private OnSharedPreferenceChangeListener listener;
		private int surfaceWidth;
        private int surfaceHeight;
		private Bitmap bgImage;
		private Paint imagePaint;
		private ColorMatrix mMatrix;
		private ColorMatrix mDarken;
		private ColorMatrixColorFilter colorFilter;

        @Override
        @RequiresApi(api = Build.VERSION_CODES.O_MR1)
        public WallpaperColors onComputeColors() {
			// The colours are computed from a bundled drawable, not from the image the wallpaper
			// draws.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.wall_bg);
			Log.e("bmap", String.valueOf(bm));
			return WallpaperColors.fromBitmap(bm);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			holder = surfaceHolder;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the self-reposting draw loop so no frame runs against a destroyed surface.
			handler.removeCallbacks(drawColorWallpaper);
			if (listener != null) prefs.unregisterOnSharedPreferenceChangeListener(listener);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// In landscape the width and height are swapped so that the path, gradient and text
			// are laid out in portrait coordinates; draw then rotates the canvas to match.
			if (getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE) {
				surfaceWidth = height;
				surfaceHeight = width;
				mRotated = true;
			} else {
				surfaceWidth = width;
				surfaceHeight = height;
				mRotated = false;
			}
			blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			namepaint = new Paint();
			blackPaint.setStyle(Style.FILL);
			blackPaint.setColor(0xff000000);
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Style.STROKE);
			borderPaint.setColor(0xffffffff);
			imagePaint = new Paint();
			imagePaint.setColor(0xffffffff);

			mMatrix = new ColorMatrix();
			mDarken = new ColorMatrix();
			// Both matrices start as identity here; draw rebuilds the real filter on every frame
			// that shows the image.
			mMatrix.postConcat(mDarken);
			colorFilter = new ColorMatrixColorFilter(mMatrix);
			imagePaint.setColorFilter(colorFilter);

			// The gradient centre is the portrait centre, and draw rotates it about that same
			// point through its local matrix.
			grad = new SweepGradient(surfaceWidth / 2, surfaceHeight / 2,
					new int[]{0xFF0000FF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, null);

			borderPaint.setShader(grad);
			prefs = getSharedPreferences("lorlaria.paperapps.bordertheme", MODE_PRIVATE);
			if (listener != null) prefs.unregisterOnSharedPreferenceChangeListener(listener);
			listener = new MListener();
			namepaint.setTextAlign(Paint.Align.CENTER);

			namepaint.setShader(grad);
			namepaint.setColor(0xffffffff);

			// The listener of an earlier surface was unregistered above, and onDestroy removes
			// this one.
			prefs.registerOnSharedPreferenceChangeListener(listener);
			makePath();
			updateBackgroundImage();
			makename();
		}

		@Override
		public void onVisibilityChanged(boolean isVisible) {

			visible = isVisible;
			if (isVisible) {
				// showTime anchors the stroke's grow-in animation and the gradient rotation, so
				// each time the wallpaper is shown both restart.
				showTime = System.nanoTime();
				updateLockState();
				unlockedInstantly = true;
				if (unlockedInstantly) unlockTime = 0;
				// Starts the draw loop; hiding the wallpaper removes the pending callback, and
				// draw also stops reposting once visible is false.
				handler.post(drawColorWallpaper);
			} else {
				handler.removeCallbacks(drawColorWallpaper);
			}
		}

		private float lerp(float from, float to, float f) {
			return f * (to - from) + from;
		}

		/**
		 * All sizes are read as ints from preferences and default to 0, which gives square corners
		 * and no notch.
		 */
		private void makePath() {

			float cornerTop = prefs.getInt("lorlaria.paperapps.bordertheme.radiustop", 0);
			float cornerBottom = prefs.getInt("lorlaria.paperapps.bordertheme.radiusbottom", 0);
			float notchHeight = prefs.getInt("lorlaria.paperapps.bordertheme.notchheight", 0);
			// The stored notch width is doubled, so the preference holds half the notch width.
			float notchWidth = 2 * prefs.getInt("lorlaria.paperapps.bordertheme.notchwidth", 0);
			float notchRadTop = prefs.getInt("lorlaria.paperapps.bordertheme.notchradiustop", 0);
			float notchRadBottom = prefs.getInt("lorlaria.paperapps.bordertheme.notchradiusbottom", 0);
			// Fullness is a percentage that shortens the bottom curve handles; with radius 40 and
			// fullness 25, the handle is 0.01 × 75 × 40 = 30, and at 100 it drops to 0.
			float bottomHandleLength = .01f * (100f - prefs.getInt("lorlaria.paperapps.bordertheme.notchfullnessbottom", 0)) * notchRadBottom;

			// The path spans one pixel beyond each screen edge, from -1 to the size plus 1, so the
			// border's outer edge falls just off screen.
			float ww = surfaceWidth + 2;
			float hh = surfaceHeight + 2;
			// notchLeft is the horizontal run on each side of the notch, including its top radius;
			// the notch branch therefore moves left by 2 × notchLeft + notchWidth in total, the
			// same distance as the plain top edge.
			float notchLeft = (ww - 2 * cornerTop - notchWidth) / 2;

			path = new Path();
			path.moveTo(ww - 1, -1 + cornerTop);
			path.rQuadTo(0, -cornerTop, -cornerTop, -cornerTop);
			// The notch is only drawn in portrait, because in landscape the path's top edge is not
			// the physical top of the screen.
			if (!mRotated && prefs.getBoolean("lorlaria.paperapps.bordertheme.enablenotch", false)) {

				path.rLineTo(-notchLeft + notchRadTop, 0);
				path.rQuadTo(-notchRadTop, 0, -notchRadTop, notchRadTop);												//notch top right

				path.rLineTo(0, notchHeight - notchRadTop - notchRadBottom);
				path.rQuadTo(-bottomHandleLength, notchRadBottom - bottomHandleLength, -notchRadBottom, notchRadBottom);  //notch bottom right
				path.rLineTo(-notchWidth + notchRadBottom + notchRadBottom, 0);
				path.rQuadTo(-notchRadBottom + bottomHandleLength, -bottomHandleLength, -notchRadBottom, -notchRadBottom);//notch bottom left

				path.rLineTo(0, -notchHeight + notchRadTop + notchRadBottom);
				path.rQuadTo(0, -notchRadTop, -notchRadTop, -notchRadTop);												//notch top left

				path.rLineTo(-notchLeft + notchRadTop, 0);																//top edge left of the notch
			} else {
				path.rLineTo(-(ww - 2 * cornerTop), 0);																//top edge
			}

			path.rQuadTo(-cornerTop, 0, -cornerTop, cornerTop);											//top left corner
			path.rLineTo(0, hh - (cornerTop + cornerBottom));													//left side
			path.rQuadTo(0, cornerBottom, cornerBottom, cornerBottom);										//bottom left corner
			path.rLineTo(ww - (cornerBottom + cornerBottom), 0);												//bottom middle
			path.rQuadTo(cornerBottom, 0, cornerBottom, -cornerBottom);									//bottom right corner
			path.rLineTo(0, -(hh - (cornerTop + cornerBottom)));												//right side
			path.close();

			// The inverse even-odd copy covers everything outside the border shape and is painted
			// black last in each frame, hiding whatever lies beyond the path.
			invPath = new Path(path);
			invPath.setFillType(FillType.INVERSE_EVEN_ODD);
		}

		/**
		 * Returns 0 while locked and 1 when unlockedInstantly is set; otherwise it ramps from 0 to
		 * 1 over 120 ms if the unlock came within 0.2 s of showing, else over 500 ms, so 60 ms
		 * after a later unlock gives 60 / 500 = 0.12.
		 */
		private float unlockProgress() {
			float ret;
			if (locked) ret = 0;
			else if (unlockedInstantly) ret = 1;
			else if (unlockTime - showTime < 200000000) {
				ret = Math.min(1, (System.nanoTime() - unlockTime) / 1000000 / 120f);
			} else {
				ret = Math.min(1, (System.nanoTime() - unlockTime) / 1000000 / 500f);
			}
			return ret;
		}

		private Runnable drawColorWallpaper = new DrawInThread();

		class DrawInThread implements Runnable {

			@Override
			@RequiresApi(api = Build.VERSION_CODES.M)
			public void run() {
				draw();
			}
		}

		// update only the cached background bitmap
		private void updateBackgroundImage() {
			MyImageProvider provider = new MyImageProvider();
			bgImage = provider.getImage(BorderLightWallpaperService.this.getApplicationContext());
		}

		private void updateLockState() {
			// unlockTime is set only on a locked-to-unlocked transition, which is seen either when
			// the wallpaper becomes visible or during the per-frame poll in draw.
			KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(
					Context.KEYGUARD_SERVICE);
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				locked = true;
			} else if (locked) {
				// remember when the unlock happened
				locked = false;
				unlockTime = System.nanoTime();
			}
		}

        @RequiresApi(api = Build.VERSION_CODES.M)
        private void draw() {
			if (visible) {

				updateLockState();

				int strokeAnimLength = 1000;
				// Hardware canvas locking needs API 23, which is why draw and the runnable that
				// calls it carry that requirement.
				Canvas canvas = holder.getSurface().lockHardwareCanvas();
				if (mRotated) {
					// Rotating by -90 maps (x, y) to (y, -x), and translating by surfaceWidth,
					// which here is the landscape height, brings portrait x from 0 to surfaceWidth
					// onto the screen's vertical range.
					Matrix matrix = new Matrix();
					matrix.preRotate(-90);
					matrix.postTranslate(0, surfaceWidth);
					canvas.setMatrix(matrix);
				}

				long accurateNow = System.nanoTime();
				// The stroke starts growing 300 ms after the wallpaper is shown. Before that,
				// tempTime is negative and is clipped to 0, so the width is 0 and the border is
				// skipped.
				long alphaStartTime = showTime + 300000000;
				long nanosPassed = accurateNow - alphaStartTime;
				int tempTime = (int) (nanosPassed / 1000000);
				int clippedTime = Math.max(Math.min(tempTime, strokeAnimLength), 0);
				Interpolator strokeAnim = new OvershootInterpolator();
				// The width blends the lock-screen and unlocked sizes by unlock progress and is
				// scaled by an overshoot curve over 1000 ms; at 500 ms the default overshoot gives
				// 1.125, so a 20 px border is briefly 22.5 px before settling at 20.
				float nowStrokeWidth = lerp(prefs.getInt("lorlaria.paperapps.bordertheme.bordersizelockscreen", 20), prefs.getInt("lorlaria.paperapps.bordertheme.bordersize", 20), unlockProgress()) * strokeAnim.getInterpolation((float) clippedTime / strokeAnimLength);

				// Clearing first is needed because each frame redraws onto the same surface from
				// scratch.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);

				if (bgImage != null && prefs.getBoolean("lorlaria.paperapps.bordertheme.enableimage", false)) {

					// Centres the bitmap at its natural size, without scaling, so a larger bitmap
					// is cropped equally on both sides.
					float transX = (surfaceWidth - bgImage.getWidth()) / 2;
					float transY = (surfaceHeight - bgImage.getHeight()) / 2;
					// The settings store desaturation as a percentage, so 30 becomes a saturation
					// of 0.7; the visibility values are brightness scale factors, where 1 keeps
					// the image as it is and 0 makes it black.
					float lockscreenSaturation = 1f - prefs.getInt("lorlaria.paperapps.bordertheme.imagedesaturationlocked", 50) / 100f;
					float unlockedSaturation = 1f - prefs.getInt("lorlaria.paperapps.bordertheme.imagedesaturationunlocked", 50) / 100f;
					float lockscreenDarkness = prefs.getInt("lorlaria.paperapps.bordertheme.imagevisibilitylocked", 50) / 100f;
					float unlockedDarkness = prefs.getInt("lorlaria.paperapps.bordertheme.imagevisibilityunlocked", 50) / 100f;

					float nowSaturation = lerp(lockscreenSaturation, unlockedSaturation, unlockProgress());
					float nowDarkness = lerp(lockscreenDarkness, unlockedDarkness, unlockProgress());

					// setSaturation resets mMatrix, so the brightness scale concatenated next does
					// not build up from frame to frame.
					mMatrix.setSaturation(nowSaturation);
					mDarken.setScale(nowDarkness, nowDarkness, nowDarkness, 1f);
					mMatrix.postConcat(new ColorMatrix(mDarken));
					imagePaint.setColorFilter(new ColorMatrixColorFilter(mMatrix));

					canvas.drawBitmap(bgImage, transX, transY, imagePaint);
				}

				// draw colors
				float rotateDegrees = (float) (tempTime / Math.pow(
						(21 - prefs.getInt("lorlaria.paperapps.bordertheme.cyclespeed", 10)), 1.3));
				// The rotation grows with elapsed milliseconds divided by (21 - speed)^1.3; at
				// speed 10 that divisor is about 22.6, or roughly 44 degrees per second, and at
				// speed 20 it is 1 degree per millisecond.
				Matrix mat = new Matrix();
				mat.preRotate(rotateDegrees, surfaceWidth / 2, surfaceHeight / 2);
				grad.setLocalMatrix(mat);
				borderPaint.setStrokeWidth(nowStrokeWidth);

				// The centre is taken in the same portrait coordinates as the path, which differ
				// from the canvas size when it is rotated.
				int x = surfaceWidth / 2;
				// y puts the text's vertical middle at the centre. Ascent is negative, so the
				// subtracted term moves the baseline down.
				int y = (int) ((surfaceHeight / 2 -
						((namepaint.descent() + namepaint.ascent()) / 2)));
				// Skips the stroke while the grow-in animation still has it at zero width.
				if (nowStrokeWidth > 0.001f)
					canvas.drawPath(path, borderPaint);

				// The typeface and text size are reloaded from preferences on every frame, so font
				// and size changes appear without going through the listener.
				makename();
				namepaint.setStrokeWidth(nowStrokeWidth);

				if (prefs.getBoolean("lorlaria.paperapps.bordertheme.enablename", false)) {
					// The first line is vertically centred and each later line is placed one
					// ascent-plus-descent height lower, so several lines extend downward from the
					// centre.
					for (String line : nameStr.split("\n")) {
						canvas.drawText(line, x, y, namepaint);
						y += -namepaint.ascent() + namepaint.descent();
					}
				}

				// Drawn after the border and text so the outer half of the stroke and anything
				// else outside the shape are covered in black.
				canvas.drawPath(invPath, blackPaint);
				holder.getSurface().unlockCanvasAndPost(canvas);

				// Reposting right away makes the loop run as fast as canvas posting allows while
				// visible.
				handler.post(drawColorWallpaper);
			}
		}

		private String nameStr;
		private int size;
		private int font;

		/**
		 * Converts density-independent units to pixels: 48 at density 2 gives 96.
		 */
		public int namesize(float dp) {
			float scale = getResources().getDisplayMetrics().density;
			return (int) (dp * scale);
		}

		private void makename() {
			size = prefs.getInt("lorlaria.paperapps.bordertheme.namesize", 80);
			nameStr = prefs.getString("lorlaria.paperapps.bordertheme.name", "Edge");
			font = prefs.getInt("lorlaria.paperapps.bordertheme.fonttype", 1);
			// Every font choice uses 0.6 of the stored size; 12 and any unmatched value load the
			// same asset.
			if (font == 1) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "A HandMade Font.otf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 2) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "A Sweet Melody My Lady.ttf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 3) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "abaddon.TTF");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 4) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "adam_gorry_inline.otf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 5) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "adam_gorry_lights.otf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));

			} else if (font == 6) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "Adore You.ttf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));

			} else if (font == 7) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "Adventure Hollow.otf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 8) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "AfterWork.ttf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 9) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "Akodia.ttf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 10) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "SAMARN_.TTF");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 11) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "OldLondon.ttf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else if (font == 12) {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "Sketch 3D.otf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));
			} else {
				Typeface myfont = Typeface.createFromAsset(getAssets(), "Sketch 3D.otf");
				namepaint.setTypeface(myfont);
				namepaint.setTextSize(namesize((float) (size * 0.6)));

			}

		}

		class MListener implements OnSharedPreferenceChangeListener {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				// Only geometry keys rebuild the path; the stroke, colour and image settings are
				// read on each frame instead.
				if (key.equals("lorlaria.paperapps.bordertheme.enablenotch") ||
						key.equals("lorlaria.paperapps.bordertheme.radiustop") ||
						key.equals("lorlaria.paperapps.bordertheme.radiusbottom") ||
						key.equals("lorlaria.paperapps.bordertheme.notchwidth") ||
						key.equals("lorlaria.paperapps.bordertheme.notchheight") ||
						key.equals("lorlaria.paperapps.bordertheme.notchradiustop") ||
						key.equals("lorlaria.paperapps.bordertheme.notchradiusbottom") ||
						key.equals("lorlaria.paperapps.bordertheme.notchfullnessbottom")) {
					synchronized (this) {
						makePath();
					}
				} else if (key.equals("lorlaria.paperapps.bordertheme.hasnewimage")) {
					if (prefs.getBoolean(
							"lorlaria.paperapps.bordertheme.hasnewimage", false)) {
						// Clearing the flag fires this listener again for the same key, but the
						// flag then reads false, so the image is reloaded once per new image.
						prefs.edit().putBoolean(
								"lorlaria.paperapps.bordertheme.hasnewimage", false).apply();
						updateBackgroundImage();
					}
				} else if (key.equals("lorlaria.paperapps.bordertheme.enablename")) {
					makename();
				}
			}
		}
	}

}
