/*
 * Holds the MAPS_RECEIVE permission name as a compile-time string constant.
 */
package com.elvania.pml.user.ui;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.elvania.pml.user.ui.permission.MAPS_RECEIVE";
    }
}
