/*
 * Untitled dialog built from a layout id; the title feature is dropped before setContentView, as
 * Android requires.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 阅读器弹出框，内容为给定的布局
 */
public class ReaderPopupDialog extends Dialog {

    public ReaderPopupDialog(Context context, int layoutResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
    }
}
