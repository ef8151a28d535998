/*
 * Reader screen that records itself in a static field while alive, so other code can find the open
 * reader.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.os.Bundle;

/**
 * 阅读界面
 */
public class BookReader extends Activity {

    private static BookReader instance = null;

    /**
     * The open reader, or null.
     */
    public static BookReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if no newer reader has replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
