/*
 * Mutable static settings for the platform address and the error-report codes, read directly by
 * other classes.
 */
package com.obletec.bplusc.util;

public class UrlConstants {
    /**
     * Address of the platform server; each request name is appended to it.
     */
    public static String platformUrl = "http://127.0.0.1:8090/";

    /**
     * An error report names its service as codePrefix followed by codeBase plus the service's number.
     */
    public static String codePrefix = "CS";
    /**
     * Example: service number 5 gives "CS" followed by 10005, so "CS10005".
     */
    public static int codeBase = 10000;
}
