/*
 * Holds one custom permission name string under the app's package.
 */
package com.evnodor.kaikeba;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.evnodor.kaikeba.permission.MIPUSH_RECEIVE";
    }
}
