/*
 * Holds one permission name string, MAPS_RECEIVE, inside a nested permission class.
 */
package com.pelvazo.rockingthedaisies;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lanlerex.rockingthedaisies.permission.MAPS_RECEIVE";
    }
}
