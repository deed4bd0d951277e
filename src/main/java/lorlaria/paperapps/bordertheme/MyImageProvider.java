package lorlaria.paperapps.bordertheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the wallpaper's background image as the file Consts.BACKGROUND_IMAGE_FILENAME in the app's
 * files folder.
 */
public class MyImageProvider {

    private File imageFile(Context context) {
        return new File(context.getFilesDir(), Consts.BACKGROUND_IMAGE_FILENAME);
    }

    public boolean hasImage(Context context) {
        return imageFile(context).exists();
    }

    /**
     * Copies the picked image into the stored file, then sets the new-image flag, on which the
     * running wallpaper reloads it.
     */
    public void importFile(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null. That case is treated as unreadable rather than copying
        // nothing.
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        // This overwrites any earlier image. Both streams close even when a read or write throws,
        // and the flag below then stays unset.
        try (InputStream input = in; OutputStream out = new FileOutputStream(imageFile(context))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // The flag is set only after the copy has finished, so a reload it triggers finds the
        // whole file.
        context.getSharedPreferences("lorlaria.paperapps.bordertheme", Context.MODE_PRIVATE).edit()
                .putBoolean(Consts.PREF_HAS_NEW_IMAGE, true).apply();
    }

    /**
     * The stored image, or null when there is none.
     */
    public Bitmap getImage(Context context) {
        if (!hasImage(context)) {
            return null;
        }
        // decodeFile gives null for a file it cannot decode, so callers must handle null even when
        // hasImage is true.
        return BitmapFactory.decodeFile(imageFile(context).getPath());
    }
}
