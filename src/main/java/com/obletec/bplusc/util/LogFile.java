/*
 * Writes timestamped log lines to text files in a log folder on external storage, and removes
 * cached files. clearJsCache empties the plain files of one cache directory. deleteRecursively
 * removes a file or a whole directory tree depth-first.
 */
package com.obletec.bplusc.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {
    public static void writeLog(String logFile,String msg,boolean canCover)
    {

        // mkdirs creates the log folder and any missing parents. Its result is not checked, so a
        // failure surfaces only as a swallowed exception from the write below.
        File SDCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CMReaderLog/");
        if(!SDCardDir.exists())
        {
            SDCardDir.mkdirs();   //创建根目录
        }

        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CMReaderLog/"+logFile+".txt");
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp=sdf.format(d);

        // canCover chooses between overwrite and append. When true, the old file is deleted and
        // FileWriter opens with append false, so the file holds only this line. When false, the
        // line is appended: timestamp, two spaces, a tab, the message, then a newline.
        if(f.exists() && canCover)
        {
            f.delete();
            f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/CMReaderLog/"+logFile+".txt");
        }

        try {
            FileWriter fw = new FileWriter(f,!canCover);
            fw.write(timestamp + "  " + "\t" + msg + "\n");
            fw.close();

        } catch (Exception ee) {

        }
    }
    
    public static void clearJsCache() {
        File cacheDir = new File("/data/data/com.elbeto.client/cache/vmag/js");
        // Only regular files directly inside the directory are deleted. Subdirectories and their
        // contents remain.
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            File[] cacheFiles = cacheDir.listFiles();
            if (cacheFiles != null && cacheFiles.length > 0) {
                for (int i=0; i<cacheFiles.length; i++) {
                    if (cacheFiles[i] != null && cacheFiles[i].exists() && cacheFiles[i].isFile()) {
                        cacheFiles[i].delete();
                    }
                }
            }
        }
    }
    
    public static void deleteRecursively(File f) {
        // A plain file, a directory whose listing is null, or an empty directory is deleted at
        // once. Otherwise the children go first, because File.delete fails on a non-empty
        // directory, and then the directory itself.
        if (f.isFile() || f.list() == null || f.list().length == 0)
            f.delete();
        else {
            File[] childs = f.listFiles();
            if (childs != null) {
                for (File child : childs)
                    deleteRecursively(child);
                f.delete();
            }
        }
    }

}
