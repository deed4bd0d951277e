/*
 * Defines the SharedPreferences keys used across the app, each starting with
 * "lorlaria.paperapps.bordertheme.", plus a background image file name. The settings serializer
 * exports only the keys it lists. Its text format uses '_' and ':' as separators, so keys must not
 * contain those characters.
 */
package lorlaria.paperapps.bordertheme;

public class Consts {

    /**
     * Exported key text is this string minus the prefix, so renaming a key stops previously
     * exported strings from restoring its value.
     */
    public static final String PREF_RADIUS_TOP = "lorlaria.paperapps.bordertheme.radiustop";
    /**
     * Not in the serializer's key sets, so it is neither exported nor imported.
     */
    public static final String PREF_RADIUS_BOTTOM = "lorlaria.paperapps.bordertheme.radiusbottom";
    public static final String PREF_BORDER_SIZE = "lorlaria.paperapps.bordertheme.bordersize";
    public static final String PREF_BORDER_SIZE_LOCKSCREEN = "lorlaria.paperapps.bordertheme.bordersizelockscreen";

    public static final String PREF_NOTCH_RADIUS_TOP = "lorlaria.paperapps.bordertheme.notchradiustop";
    public static final String PREF_NOTCH_RADIUS_BOTTOM = "lorlaria.paperapps.bordertheme.notchradiusbottom";
    public static final String PREF_NOTCH_WIDTH="lorlaria.paperapps.bordertheme.notchwidth";
    public static final String PREF_NOTCH_HEIGHT="lorlaria.paperapps.bordertheme.notchheight";
    /**
     * Exported as 1 or 0 by the serializer, unlike the integer notch keys around it.
     */
    public static final String PREF_ENABLE_NOTCH="lorlaria.paperapps.bordertheme.enablenotch";
    public static final String PREF_NOTCH_FULLNESS_BOTTOM="lorlaria.paperapps.bordertheme.notchfullnessbottom";

    /**
     * On import, this flag is written only when an image is present.
     */
    public static final String PREF_ENABLE_IMAGE="lorlaria.paperapps.bordertheme.enableimage";
    /**
     * Like the name keys below, this key is left out of export and import.
     */
    public static final String PREF_ENABLE_NAME="lorlaria.paperapps.bordertheme.enablename";
    public static final String PREF_IMAGE_DESATURATION_LOCKED="lorlaria.paperapps.bordertheme.imagedesaturationlocked";
    public static final String PREF_IMAGE_DESATURATION_UNLOCKED="lorlaria.paperapps.bordertheme.imagedesaturationunlocked";
    public static final String PREF_CYCLE_SPEED="lorlaria.paperapps.bordertheme.cyclespeed";
    public static final String PREF_IMAGE_VISIBILITY_LOCKED="lorlaria.paperapps.bordertheme.imagevisibilitylocked";
    public static final String PREF_IMAGE_VISIBILITY_UNLOCKED="lorlaria.paperapps.bordertheme.imagevisibilityunlocked";
    public static final String PREF_HAS_NEW_IMAGE="lorlaria.paperapps.bordertheme.hasnewimage";

    public static final String PREF_NAME_STRING="lorlaria.paperapps.bordertheme.name";
    public static final String PREF_NAME_STRINGval="lorlaria.paperapps.bordertheme.name2";

    public static final String PREF_NAME_SIZE="lorlaria.paperapps.bordertheme.namesize";
    public static final String PREF_NAME_TYPE="lorlaria.paperapps.bordertheme.fonttype";

    public static final String BACKGROUND_IMAGE_FILENAME = "bg.png";

}
