/*
 * Loads the two native libraries when the class initializes and exposes native start, stop, status
 * and log calls that take a TOML config.
 */
package com.gardatia.lanbox;

public class FrpcBridge {
    static {
        System.loadLibrary("lanbox");
        System.loadLibrary("lanbox_jni");
    }

    public native int nativeStart(String configToml);
    public native void nativeStop();
    public native boolean nativeIsRunning();
    public native String nativeGetLog();
}
