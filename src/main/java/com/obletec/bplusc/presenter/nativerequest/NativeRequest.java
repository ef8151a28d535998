/*
 * Immutable request: a name appended to the platform address, and parameters that are form-encoded
 * into the body.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

/**
 * A request to the platform server: its name and its parameters.
 */
public class NativeRequest {
    public final String name;
    public final Bundle params;

    public NativeRequest(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }
}
