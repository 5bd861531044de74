/*
 * Holds the app's custom permission name as a string constant.
 */
package com.drarovan.xiakeschool;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.drarovan.xiakeschool.permission.JPUSH_MESSAGE";
    }
}
