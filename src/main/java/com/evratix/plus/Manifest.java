/*
 * Exposes an Android permission name as a compile-time string constant, grouped under a nested
 * class.
 */
package com.evratix.plus;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
