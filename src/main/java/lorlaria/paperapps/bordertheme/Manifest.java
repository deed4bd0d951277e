/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package lorlaria.paperapps.bordertheme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "lorlaria.paperapps.bordertheme.permission.C2D_MESSAGE";
    }
}
