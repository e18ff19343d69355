/*
 * Holds one permission name as a constant, C2D_MESSAGE, for code to reference.
 */
package com.mm.android.direct.gdmssphone;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dsiremote.permission.C2D_MESSAGE";
    }
}
