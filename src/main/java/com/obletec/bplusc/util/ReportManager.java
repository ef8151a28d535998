/*
 * Singleton created on first use that turns a ServiceRequest into one report line and sends it
 * both to LogFile and to the system log.
 */
package com.obletec.bplusc.util;

import android.content.Context;

/**
 * 错误报告
 */
public class ReportManager {

    private static ReportManager instance = null;

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * Writes the report as one line of the "error" log and to Logger.error.
     */
    public void reportError(Context context, ServiceRequest serviceRequest, String response, String debugMessage) {
        // Example: type "Login", url "u", response "500" and message "m" give "Login  u  500  m".
        String report = serviceRequest.type + "  " + serviceRequest.url + "  " + response + "  " + debugMessage;
        LogFile.writeLog("error", report, false);
        Logger.error("ReportManager", report);
    }
}
