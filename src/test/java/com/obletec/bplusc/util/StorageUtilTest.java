/*
 * Checks how StorageUtil chooses between phone and SD card storage from the saved preference and
 * the card's state. It also covers the folders and response cache StorageUtil manages, how image
 * files are named and found, and how card ejection and mount broadcasts change the preference,
 * sdcardFlag and an open reader. The first test relies on the card being reported absent and the
 * preference unset at the start.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.settings.SettingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    /**
     * The app's data directory, used as the storage root when phone storage is chosen.
     */
    private static final String PHONE_ROOT = "/data/data/com.elbeto.client/";

    @Test
    public void storageChoiceFollowsTheCardAndMakesTheFolders() {
        // Unset: the card's state decides, and the choice is saved.
        assertFalse(StorageUtil.isSdcardStorage());
        assertEquals("phone", SettingPreferences.getStorage());
        assertEquals(PHONE_ROOT, StorageUtil.getStorageRoot());
        // Each getter creates its folder. Books, images and HTML go under Reader_elbeto, and the
        // response cache goes under cache.
        for (String dir : new String[] {StorageUtil.getBooksDir(), StorageUtil.getImagesDir(),
                StorageUtil.getHtmlDir(), StorageUtil.getResponseCacheDir()}) {
            assertTrue(dir, dir.startsWith(PHONE_ROOT + "Reader_elbeto/") || dir.startsWith(PHONE_ROOT + "cache/"));
            assertTrue(dir, new File(dir).isDirectory());
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty preference makes the choice undecided again, so the now-mounted card is chosen
        // and saved as "sdcard".
        SettingPreferences.setStorage("");
        SettingPreferences.commit();
        assertTrue(StorageUtil.isSdcardStorage());
        assertEquals("sdcard", SettingPreferences.getStorage());
        String books = StorageUtil.getBooksDir();
        assertEquals(StorageUtil.getExternalStoragePath() + "/Reader_elbeto/Books/", books);
        assertTrue(new File(books).isDirectory());

        // An "sdcard" choice falls back to phone storage while the card is out.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(StorageUtil.isPhoneStorage());
        assertEquals("phone", SettingPreferences.getStorage());
    }

    @Test
    public void clearResponseCacheRemovesFilesOnly() throws Exception {
        // clearResponseCache deletes only the files in the folder. The subfolder survives and is
        // removed by hand afterwards.
        File cache = new File(StorageUtil.getResponseCacheDir());
        File response = new File(cache, "response-test");
        File folder = new File(cache, "folder-test");
        response.createNewFile();
        folder.mkdir();
        StorageUtil.clearResponseCache();
        assertFalse(response.exists());
        assertTrue(folder.isDirectory());
        folder.delete();
    }

    @Test
    public void localImagesAreFoundForHttpUrlsOnly() throws Exception {
        String url = "http://img.example/cover.JPG";
        // The name is the URL's hashCode followed by its extension as written, with case kept. A
        // last segment without a dot gets ".null", and null gives null.
        assertEquals(url.hashCode() + ".JPG", StorageUtil.getImageFileName(url));
        assertEquals("http://img.example/page".hashCode() + ".null", StorageUtil.getImageFileName("http://img.example/page"));
        assertEquals("cover".hashCode() + ".null", StorageUtil.getImageFileName("cover"));
        assertNull(StorageUtil.getImageFileName(null));

        // Lookup covers the images folder and bak_image under the phone root, and only http URLs
        // are looked up, so the https form of a present image is not found.
        assertFalse(StorageUtil.hasLocalImage(url));
        File phoneImage = new File(StorageUtil.getImagesDir(), StorageUtil.getImageFileName(url));
        phoneImage.createNewFile();
        assertTrue(StorageUtil.hasLocalImage(url));
        assertFalse(StorageUtil.hasLocalImage("https://img.example/cover.JPG"));
        phoneImage.delete();

        String backupUrl = "http://img.example/backup.png";
        File backupImage = new File(PHONE_ROOT + "bak_image/" + StorageUtil.getImageFileName(backupUrl));
        backupImage.getParentFile().mkdirs();
        backupImage.createNewFile();
        assertTrue(StorageUtil.hasLocalImage(backupUrl));
        assertTrue(FileUtil.bakImageExists(backupImage.getName()));
        assertFalse(FileUtil.bakImageExists(null));
        backupImage.delete();
        assertFalse(StorageUtil.hasLocalImage(backupUrl));
    }

    @Test
    public void cardRemovalSwitchesToPhoneAndClosesTheReader() {
        // The reader is open while the card is the chosen storage. Ejecting the card switches the
        // preference to phone, shows a toast, finishes the reader and clears sdcardFlag.
        SettingPreferences.setStorage("sdcard");
        SettingPreferences.commit();
        BookReader reader = Robolectric.buildActivity(BookReader.class).setup().get();
        eject();
        assertEquals("phone", SettingPreferences.getStorage());
        assertEquals("SD卡非正常移除", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
        assertFalse(StorageUtil.sdcardFlag);

        // A mount broadcast sets sdcardFlag again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StorageUtil.sdcardFlag);
    }

    @Test
    public void cardRemovalKeepsAPhoneChoice() {
        // With phone already chosen, ejection shows no toast and leaves the reader open.
        SettingPreferences.setStorage("phone");
        SettingPreferences.commit();
        BookReader reader = Robolectric.buildActivity(BookReader.class).setup().get();
        eject();
        assertEquals("phone", SettingPreferences.getStorage());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(reader.isFinishing());
    }

    private static void eject() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
