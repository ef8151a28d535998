/*
 * Decides where the reader keeps books, images and HTML, either the phone's app directory or the
 * external card. It chooses from the stored storage setting and keeps that setting consistent with
 * the card's mount state. isSdcardStorage is the central check: the path getters call it and fall
 * back to the phone path if it throws. The books, HTML and response-cache getters create their
 * directory before returning. registerMediaReceiver listens for eject, removal, mount and share
 * events, and handleSdcardEject moves the setting back to phone storage. appContext must be set,
 * through registerMediaReceiver or setContext, before any method that reads string resources.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.config.DebugConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.settings.SettingPreferences;
import com.elbeto.client.R;

import java.io.File;

/**
 * 存储位置与本地目录相关的工具方法
 */
public class StorageUtil {

    /**
     * Read once when the class loads.
     */
    private static final Boolean debug = DebugConfig.isDebug;
    
    /**
     * Used by isSdcardStorage and handleSdcardEject to read resource strings. While it is null
     * those calls throw; the path getters catch this and use phone paths.
     */
    static Context appContext;
    static boolean sdcardFlag = false;
    
    private static BroadcastReceiver mediaReceiver = null;
    /**
     * Prevents the receiver from being registered twice. unregisterMediaReceiver clears this flag
     * again.
     */
    private static boolean receiverRegistered = false;
    
    /**
     * get available free space.
     *
     * @return the free space of the current storage root
     */
    public static long getFreeSpace() {
        if (debug) {
            Logger.debug("PhysicalStorage", "into CM_Utility getFreeSpace mehtod");
        }
        
        long availableSpace = 0;
        
        // Free space is available blocks times block size, for example 1,000 × 4,096 = 4,096,000
        // bytes. A missing or non-directory root gives 0. Each getStorageRoot call re-reads the
        // setting.
        File stat = new File(getStorageRoot());
        if (stat.exists() && stat.isDirectory()) {
            StatFs mStatFs = new StatFs(getStorageRoot());
            long blockSize = mStatFs.getBlockSize();
            long availableBlocks = mStatFs.getAvailableBlocks();
            availableSpace = availableBlocks * blockSize;
        }
        
        return availableSpace;    
    }
    
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
    
    public static boolean isSdcardStorage() {
        String storage = SettingPreferences.getStorage();
        // An empty setting is treated as unset. It is filled from the current mount state and
        // committed, so this branch runs only until a value is stored.
        if(storage.equals("")) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storage = appContext.getString(R.string.settingpref_store_sdcard);
            }  else {
                storage = appContext.getString(R.string.settingpref_store_phone);
            } 
            SettingPreferences.setStorage(storage);
            SettingPreferences.commit();
        } else {
            if (storage.equalsIgnoreCase("sdcard")) {
                // A stored card choice with no mounted card is rewritten to phone storage and
                // committed, so later calls see phone storage too.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    storage = appContext.getString(R.string.settingpref_store_phone);
                    SettingPreferences.setStorage(storage);
                    SettingPreferences.commit();
                }
            }
        }
        // The result is true only when the stored value equals the literal "sdcard", ignoring
        // case.
        return storage.equalsIgnoreCase("sdcard");
    }

    public static String getStorageRoot() {
        String storageRoot = "/data/data/com.elbeto.client/";
        // Any exception, such as one from an unset appContext, leaves the phone root in place.
        try {
            if (isSdcardStorage()) {
                storageRoot = "/sdcard/";
            } else {
                storageRoot = "/data/data/com.elbeto.client/";
            }
        } catch (Exception e) {
        }
        return storageRoot;
    }

    public static boolean isPhoneStorage() {
        // Starts as true, so a failing check reports phone storage.
        boolean isPhoneStorage = true;
        try {
            isPhoneStorage = !isSdcardStorage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPhoneStorage;
    }

    public static String getMountedStoragePath() {
        String path = null;
        // Returns null when no card is mounted, so callers must handle null.
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return path;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getBooksDir() {
        String storageBooksDir = "/data/data/com.elbeto.client/Reader_elbeto/Books/";
        try {
            if (isSdcardStorage()) {
                storageBooksDir = getExternalStoragePath() + "/Reader_elbeto/Books/";
            } else {
                storageBooksDir = "/data/data/com.elbeto.client/Reader_elbeto/Books/";
            }
        } catch (Exception e) {
        }
        // Creates the books directory on every call if it is missing.
        ensureDirectory(storageBooksDir);
        return storageBooksDir;
    }

    public static String getImagesDir() {
        String storageImagesDir = "/data/data/com.elbeto.client/Reader_elbeto/.Images/";
        try {
            if (isSdcardStorage()) {
                storageImagesDir = "/sdcard/Reader_elbeto/.Images/";
            } else {
                storageImagesDir = "/data/data/com.elbeto.client/Reader_elbeto/.Images/";
            }
        } catch (Exception e) {
        }

        // A legacy visible Images folder on the card is renamed to the hidden .Images folder. File
        // collapses the double slash in the path. When this rename runs, ensureDirectory is
        // skipped, even if phone storage is selected.
        File oldDir = new File("/sdcard//Reader_elbeto/Images");
        if (oldDir.exists()) {  
            oldDir.renameTo(new File("/sdcard/Reader_elbeto/.Images/"));
        } else {
            ensureDirectory(storageImagesDir);
        }
        
        return storageImagesDir;
    }

    public static String getHtmlDir() {
        String storageHtmlDir = "/data/data/com.elbeto.client/Reader_elbeto/html";
        try {
            if (isSdcardStorage()) {
                storageHtmlDir = getExternalStoragePath() + "/Reader_elbeto/html";
            } else {
                storageHtmlDir = "/data/data/com.elbeto.client/Reader_elbeto/html";
            }
        } catch (Exception e) {
        }
        ensureDirectory(storageHtmlDir);
        return storageHtmlDir;
    }

    public static boolean hasLocalImage(final String url) {
        String imgLocalPath = null;

        if (!StringUtil.isEmpty(url) && url.startsWith("http://")) {
            String imgSdcardPath = "/sdcard/Reader_elbeto/.Images/" + getImageFileName(url);
            String imgPhonePath = "/data/data/com.elbeto.client/Reader_elbeto/.Images/" + getImageFileName(url);
            String imgBackupPath = "/data/data/com.elbeto.client/bak_image/" + getImageFileName(url);

            if (FileUtil.fileExists(imgSdcardPath)) {
                imgLocalPath = imgSdcardPath;
            } else if (FileUtil.fileExists(imgPhonePath)) {
                imgLocalPath = imgPhonePath;
            } else if (FileUtil.fileExists(imgBackupPath)) {
                imgLocalPath = imgBackupPath;
            }
        }

        if (imgLocalPath == null || "".equals(imgLocalPath)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The mkdirs result is ignored, so a failure shows up only when the directory is later used.
     */
    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }
    
    public static String getImageFileName(String imgUrl) {
        // 限定图片格式
        String name = null;
        if (imgUrl != null) {
            int lastIndex = imgUrl.lastIndexOf(".");
            if (lastIndex != -1) {
                String suffix = imgUrl.substring(lastIndex); 
                if (".png".equalsIgnoreCase(suffix)
                    || ".jpg".equalsIgnoreCase(suffix)
                    || ".jpeg".equalsIgnoreCase(suffix)
                    || ".gif".equalsIgnoreCase(suffix)
                    || ".bmp".equalsIgnoreCase(suffix)) {
                    name = String.valueOf(imgUrl.hashCode()) + suffix;
                } else {
                    name = String.valueOf(imgUrl.hashCode()) + ".null";
                }
            } else {
                name = String.valueOf(imgUrl.hashCode()) + ".null";
            }
        }
    return name;
    }
    
    public static String getResponseCacheDir() {
        // The response cache always lives under phone storage, whatever the storage setting.
        String path = "/data/data/com.elbeto.client/cache/response/";
        ensureDirectory(path);
        return path;
    }
    
    static void handleSdcardEject() {
        Logger.debug("CM_Utility", "prosessSdcardChange()");
        String storage;
        // Makes sure SettingPreferences is initialized with appContext before the setting is read.
        if(SettingPreferences.getInstance() == null) {
            SettingPreferences.init(appContext);     //make sure it is initialized
            storage = SettingPreferences.getStorage();
        } else {
            storage =  SettingPreferences.getStorage();
        }
        Logger.debug("CM_Utility", "ACTION_MEDIA_EJECT  storage=" + storage);
        // Acts only when the stored value equals the card resource string. It switches to phone
        // storage, commits, and then, if a BookReader instance exists, shows a toast and finishes
        // that reader.
        if(storage.equalsIgnoreCase(appContext.getString(R.string.settingpref_store_sdcard))) {
            storage = appContext.getString(R.string.settingpref_store_phone);
            SettingPreferences.setStorage(storage);
            SettingPreferences.commit();
        
            if(BookReader.getInstance() != null) {
                Toast.makeText(BookReader.getInstance(), "SD卡非正常移除", Toast.LENGTH_SHORT).show();
                BookReader.getInstance().finish();
            }
        }
    
    }
    
    public static void setSdcardFlag(boolean value) {
        sdcardFlag = value;
    }
    

    public static void registerMediaReceiver(Context context) {
        
        // Only the first registration sets appContext and registers the receiver. The "file" data
        // scheme is needed because media broadcasts carry file: URIs, and a filter without a
        // scheme would not match them.
        if(!receiverRegistered) {
            appContext = context;
            if(mediaReceiver == null) {
                mediaReceiver = new MediaEventReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_SHARED);
                filter.addDataScheme("file");
                context.registerReceiver(mediaReceiver, filter);
                receiverRegistered = true;
            }
        }
    }
    
    
    public static void unregisterMediaReceiver(Context context) {
        
        // Clearing both fields lets registerMediaReceiver register a fresh receiver later. If
        // unregisterReceiver throws, both fields stay set.
        if(mediaReceiver != null && receiverRegistered) {
            try {
                context.unregisterReceiver(mediaReceiver);
                receiverRegistered = false;
                mediaReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void setContext(Context context){
        appContext = context;
    }
    
    public static void clearResponseCache() {
        String path = "/data/data/com.elbeto.client/cache/response/";
        File dir = new File(path);        
        // Only plain files directly inside the directory are deleted. Each delete is attempted
        // even if an earlier one failed.
        if (dir.isDirectory() && dir.exists()) {
            File[] files = dir.listFiles();            
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

}
