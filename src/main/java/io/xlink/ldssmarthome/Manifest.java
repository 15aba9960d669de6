package io.xlink.ldssmarthome;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission names the build writes from the manifest; edits here are overwritten.
     */
    public static final class permission {
        /**
         * Not under this app's package; must match the manifest declaration character for
         * character.
         */
        public static final String C2D_MESSAGE="com.videogo.open.permission.C2D_MESSAGE";
    }
}
