/*
 * Holds the client version as a mutable public static string.
 */
package com.obletec.bplusc.util;

public class AppConfig {
    /**
     * Repeats android:versionName of the manifest.
     */
    public static String clientVersion = "1.0";
}
