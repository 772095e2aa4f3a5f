/*
 * Declares the app's message permission name as a compile-time String constant.
 */
package com.dalranex.musiclessonnoter;

public final class Manifest {
    public static final class permission {
            public static final String C2D_MESSAGE="com.dalranex.musiclessonnoter.permission.C2D_MESSAGE";
    }
}
