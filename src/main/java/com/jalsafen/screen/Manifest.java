/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.jalsafen.screen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalsafen.screen.permission.C2D_MESSAGE";
    }
}
