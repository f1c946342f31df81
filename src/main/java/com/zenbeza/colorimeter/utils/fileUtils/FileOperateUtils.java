package com.zenbeza.colorimeter.utils.fileUtils;

import android.content.Context;
import android.os.Environment;

/**
 * 文件路径
 */
public class FileOperateUtils {

    /**
     * The public Downloads folder, where the colour folders are exported to.
     */
    public static String getDownloadPath(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }
}
