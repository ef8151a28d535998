/*
 * Immutable record of a service request, handed to ReportManager, which prints its type and url.
 */
package com.obletec.bplusc.util;

import android.os.Bundle;

/**
 * What a service request was: its type, its url and its parameters.
 */
public class ServiceRequest {
    public final String type;
    public final String url;
    public final Bundle params;

    public ServiceRequest(String type, String url, Bundle params) {
        this.type = type;
        this.url = url;
        this.params = params;
    }
}
