/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package jp.co.cyvabex.jyukai;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.cyvabex.jyukai.permission.C2D_MESSAGE";
    }
}
