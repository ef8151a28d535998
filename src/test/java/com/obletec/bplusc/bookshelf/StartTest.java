/*
 * Checks that the installed application is ClientApplication and that the package's launcher
 * intent names LocalMainActivity. It then checks that the activity built from that intent lists a
 * file placed in the books folder. The file is created before setup so the list loads with it, and
 * the finally block removes it even if an assertion fails.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import com.elbeto.client.ClientApplication;
import com.obletec.bplusc.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts the app as Android would: the launcher intent opens the bookshelf, whose list is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheBookshelfListingTheBooksFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ClientApplication);
        // getBooksDir creates the books folder when it is missing, which createNewFile needs.
        File book = new File(StorageUtil.getBooksDir(), "start-test.txt");
        book.createNewFile();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertEquals(LocalMainActivity.class.getName(), launch.getComponent().getClassName());
            ActivityController<LocalMainActivity> shelf = Robolectric.buildActivity(LocalMainActivity.class, launch).setup();

            ListAdapter books = shelf.get().bookList.getAdapter();
            StringBuilder shown = new StringBuilder();
            // Each item goes on its own line, so the contains check below matches the whole name
            // followed by a newline, not a prefix of a longer name.
            for (int i = 0; i < books.getCount(); i++) {
                shown.append(books.getItem(i)).append('\n');
            }
            System.out.println("Bookshelf (" + StorageUtil.getBooksDir() + ") shows:\n" + shown);
            assertTrue(shown.toString().contains("start-test.txt\n"));
            shelf.destroy();
        } finally {
            book.delete();
        }
    }
}
