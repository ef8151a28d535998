/*
 * Checks how LogFile writes its logs and clears its caches. writeLog with false appends one line
 * per call, prefixed by a timestamp and a two-space-and-tab separator, while true replaces the
 * file's contents. clearJsCache deletes the files in a fixed cache folder but keeps its
 * subfolders. deleteRecursively removes a whole tree.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @Test
    public void writeLogAppendsOrCovers() throws Exception {
        // The tag "test" becomes the file name test.txt under CMReaderLog on external storage.
        File log = new File(Environment.getExternalStorageDirectory(), "CMReaderLog/test.txt");
        LogFile.writeLog("test", "first", false);
        LogFile.writeLog("test", "second", false);
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        // Line format: the date, the time to the second, two spaces, a tab, then the message.
        assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  \tfirst"));
        assertTrue(lines.get(1).endsWith("  \tsecond"));

        LogFile.writeLog("test", "only", true);
        lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith("  \tonly"));
    }

    @Test
    public void cachesAreCleared() throws Exception {
        File js = new File("/data/data/com.elbeto.client/cache/vmag/js");
        File script = new File(js, "test.js");
        File folder = new File(js, "folder-test");
        // mkdirs also creates the js folder, which createNewFile on the script then needs.
        folder.mkdirs();
        script.createNewFile();
        LogFile.clearJsCache();
        assertFalse(script.exists());
        assertTrue(folder.isDirectory());

        // Builds a tree with files at two depths, all of which must go before the folder itself
        // can be removed.
        new File(folder, "a/b").mkdirs();
        new File(folder, "a/b/c.txt").createNewFile();
        new File(folder, "d.txt").createNewFile();
        LogFile.deleteRecursively(folder);
        assertFalse(folder.exists());
    }
}
