/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package com.mivero.yahia_alaa;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mivero.yahia_alaa.permission.C2D_MESSAGE";
    }
    
}
