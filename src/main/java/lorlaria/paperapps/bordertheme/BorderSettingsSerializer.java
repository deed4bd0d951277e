/*
 * Exports a fixed set of integer and boolean preferences to one compact text string, and imports
 * such a string back into the same preferences. serialize builds "key:value" entries joined by
 * '_', gzips the text and Base64-encodes it inside square brackets. deserialize reverses each step
 * and writes the entries it recognises through one editor. Both directions share the ints and
 * booleans key sets filled in the constructor, which decide what is exported and which imported
 * entries are accepted.
 */
package lorlaria.paperapps.bordertheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import static lorlaria.paperapps.bordertheme.Consts.*;

public class BorderSettingsSerializer {
    private static final String COMMON_PREFIX = "lorlaria.paperapps.bordertheme";
    /**
     * Full preference keys whose values travel as integers; an imported key found in neither this
     * set nor booleans is silently ignored.
     */
    private Set<String> ints;
    private Set<String> booleans;
    private SharedPreferences prefs;
    private Context context;

    public BorderSettingsSerializer(Context context) {
        ints = new HashSet<>();
        booleans = new HashSet<>();
        this.context = context;
        this.prefs = context.getSharedPreferences(COMMON_PREFIX,
                Context.MODE_PRIVATE);
        ints.add(PREF_BORDER_SIZE);
        ints.add(PREF_BORDER_SIZE_LOCKSCREEN);
        ints.add(PREF_CYCLE_SPEED);
        ints.add(PREF_IMAGE_DESATURATION_LOCKED);
        ints.add(PREF_IMAGE_DESATURATION_UNLOCKED);
        ints.add(PREF_IMAGE_VISIBILITY_LOCKED);
        ints.add(PREF_IMAGE_VISIBILITY_UNLOCKED);
        ints.add(PREF_NOTCH_FULLNESS_BOTTOM);
        ints.add(PREF_NOTCH_WIDTH);
        ints.add(PREF_NOTCH_HEIGHT);
        ints.add(PREF_NOTCH_RADIUS_BOTTOM);
        ints.add(PREF_NOTCH_RADIUS_TOP);
        ints.add(PREF_RADIUS_TOP);
        booleans.add(PREF_ENABLE_NOTCH);
        booleans.add(PREF_ENABLE_IMAGE);
    }

    /**
     * Returns false on any failure, such as a non-numeric int or an entry without ':'. Because
     * apply() is then never reached, nothing from that string is written.
     */
    public boolean deserialize(String serialized) {
        boolean result = true;
        try {
            String settings = decode(serialized);
            String[] sett = settings.split("_");
            SharedPreferences.Editor ed = prefs.edit();
            for (String keyvalue: sett) {
                String[] kv = keyvalue.split(":");
                // Exported keys have the prefix removed, so ".bordersize" becomes
                // "lorlaria.paperapps.bordertheme.bordersize" again here.
                String key = COMMON_PREFIX + kv[0];
                if (ints.contains(key)) {
                    ed.putInt(key, Integer.parseInt(kv[1]));
                } else if (booleans.contains(key)) {
                    // Any value other than "0" counts as true.
                    boolean value = !kv[1].equals("0");
                    // The image can only be enabled when one is actually present
                    if (key.equals(PREF_ENABLE_IMAGE)) {
                        // Without an image the entry is dropped whatever its value, leaving the
                        // stored flag unchanged.
                        if (!new MyImageProvider().hasImage(context)) {
                            continue;
                        }
                    }
                    ed.putBoolean(key, value);
                }
            }
            ed.apply();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    // Input is "[" + base64(gzip(text)) + "]"
    private String decode(String bundle) throws IOException {
        // The first and last characters are dropped without checking that they are brackets; a
        // string shorter than two characters throws here and makes deserialize return false.
        ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(bundle.substring(1, bundle.length() - 1), Base64.NO_WRAP));
        GZIPInputStream gis = new GZIPInputStream(bis);
        StringBuilder sb = new StringBuilder();
        byte[] b = new byte[32];
        int len;
        try {
            while ((len = gis.read(b)) != -1) {
                sb.append(new String(b, 0, len));
            }
            gis.close();
            bis.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
        return sb.toString();
    }

    private String serializeBoolean(String key) {
        // COMMON_PREFIX has no trailing dot, so the exported key keeps its leading '.'; for
        // example, PREF_BORDER_SIZE holding 12 gives ".bordersize:12".
        key = key.replace(COMMON_PREFIX, "");
        return key + ":" + (prefs.getBoolean(COMMON_PREFIX + key, false) ? "1" : "0");
    }

    private String serializeInt(String key) {
        key = key.replace(COMMON_PREFIX, "");
        return key + ":" + Integer.toString(prefs.getInt(COMMON_PREFIX + key, 0));
    }

    private String serializeUnencoded() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : ints) {
            if (!first) {
                sb.append('_');
            }
            first = false;
            sb.append(serializeInt(key));
        }
        // ints is never empty here, so each boolean entry can be prefixed with '_' without
        // producing a leading separator. HashSet iteration order makes entry order vary, and
        // import does not depend on it.
        for (String key : booleans) {
            sb.append('_');
            sb.append(serializeBoolean(key));
        }
        return sb.toString();
    }

    private String encode(String unencoded) {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream(unencoded.length());
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(unencoded.getBytes());
            gos.close();
            byte[] compressed = baos.toByteArray();
            baos.close();
            return "[" + new String(Base64.encode(compressed, Base64.NO_WRAP)) + "]";
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When compression fails, serialize passes this null on to its caller.
        return null;
    }

    public String serialize() {
        String unencoded = serializeUnencoded();
        return encode(unencoded);
    }

}
