package com.telbeza.skillshub;

/**
 * Holds the custom permission name as a constant, so code need not repeat the string.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to access the module API
         */
        public static final String ACCESS_MODULE_API="com.telbeza.skillshub.api.ACCESS_MODULE_API";
    }
}
