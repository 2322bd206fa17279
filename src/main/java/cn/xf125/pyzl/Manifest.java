/*
 * Holds the custom permission name used for JPush message delivery.
 */
package cn.xf125.pyzl;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.xf125.pyzl.permission.JPUSH_MESSAGE";
    }
}
