package lorlaria.paperapps.bordertheme;

/**
 * Values shared across the app. The field is public, static and not final, so any class can
 * reassign it.
 */
public class AppDetail {
    /**
     * Ad unit id of the interstitial shown before the settings screen.
     */
    public static String ad_inter = "ca-app-pub-0000000000000000/0000000000";
}
