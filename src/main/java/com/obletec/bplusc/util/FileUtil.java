/*
 * Checks whether a file exists, either at a full path or as a backup image under the app's
 * bak_image directory. A null image name returns false without touching the file system.
 */
package com.obletec.bplusc.util;

import java.io.File;

public class FileUtil {
    public static boolean fileExists(String fileFullPath) {
        File f = new File(fileFullPath);
        return f.exists();
    }
    
    public static boolean bakImageExists(String imgFullPath) {
        if (imgFullPath != null) {
            return new File("/data/data/com.elbeto.client/bak_image/" + imgFullPath).exists();
        }
        return false;
    }
}
