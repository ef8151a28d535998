/*
 * Lets other code act on the open bookshelf: getInstance wraps the current LocalMainActivity, and
 * refresh refills its list from the books folder.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.util.Arrays;

public class BookshelfTaskManager {

    private final LocalMainActivity bookshelf;

    private BookshelfTaskManager(LocalMainActivity bookshelf) {
        this.bookshelf = bookshelf;
    }

    /**
     * Null while no bookshelf is open.
     */
    public static BookshelfTaskManager getInstance(Context context) {
        LocalMainActivity bookshelf = LocalMainActivity.getInstance();
        return bookshelf == null ? null : new BookshelfTaskManager(bookshelf);
    }

    /**
     * Reloads the open bookshelf's list from the books folder.
     */
    public void refresh() {
        String[] books = new File(StorageUtil.getBooksDir()).list();
        // File.list gives null when the folder is missing or unreadable; an empty list is shown in
        // that case.
        if (books == null) {
            books = new String[0];
        }
        // Plain String order, so upper-case names sort before lower-case ones.
        Arrays.sort(books);
        bookshelf.bookList.setAdapter(new ArrayAdapter<String>(bookshelf, android.R.layout.simple_list_item_1, books));
    }
}
