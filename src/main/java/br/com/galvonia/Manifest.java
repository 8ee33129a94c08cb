/*
 * Holds the app's custom permission name as a compile-time constant.
 */
package br.com.galvonia;

public final class Manifest {

    public static final class permission {
        /**
         * Permission to receive remote notifications from the Google Play Services cloud
         * messaging (aka GCM) service.
         */
        public static final String C2D_MESSAGE = "br.com.galvonia.permission.C2D_MESSAGE";

    }
}
