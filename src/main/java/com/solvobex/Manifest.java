/*
 * Holds the app's custom permission names as string constants, so code can refer to them instead
 * of repeating the literals.
 */
package com.solvobex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solvobex.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.example.permission.MAPS_RECEIVE";
    }
}
