/*
 * Holds a mutable global show flag and a store developer-page address string.
 */
package lorlaria.paperapps.bordertheme;

public class Const {
    public static boolean isShow=true;

    public static String MoreApp = "https://play.google.com/store/apps/developer?id=Example+Studio";
}
