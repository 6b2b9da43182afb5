/*
 * Holds the app's cloud-to-device message permission name as a compile-time string constant.
 */
package com.alterix.minigolfking;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alterix.minigolfking.permission.C2D_MESSAGE";
    }
}
