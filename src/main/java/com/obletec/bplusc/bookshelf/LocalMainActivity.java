/*
 * Lists the books folder in a plain ListView and keeps itself in a static field while alive, so
 * BookshelfTaskManager can reach it.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/**
 * 书架：列出书籍目录中的文件
 */
public class LocalMainActivity extends Activity {

    private static LocalMainActivity instance = null;

    ListView bookList;

    public static LocalMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the refresh below, since BookshelfTaskManager.getInstance returns
        // null while it is unset.
        instance = this;
        bookList = new ListView(this);
        setContentView(bookList);
        BookshelfTaskManager.getInstance(this).refresh();
    }

    @Override
    protected void onDestroy() {
        // Keeps a newer bookshelf from being cleared by an older one that is destroyed later.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The installer replaces the app, so the bookshelf closes.
     */
    public void handleUpgradeDownloaded() {
        finish();
    }
}
