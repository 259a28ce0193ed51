/*
 * Exposes one permission name string through a nested permission class.
 */
package com.brivador.unity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivador.game.granatha.permission.C2D_MESSAGE";
    }
}
