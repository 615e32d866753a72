/*
 * Gives the app its own upload singleton, separate from the one in UploadUtil_MA, with the same
 * multipart upload behavior.
 */
package com.syretro.webapp.until;

import com.garlezo.myalbumlib.UploadUtil_MA;

/**
 * 文件上传，与相册库的 UploadUtil_MA 同一实现，另有自己的实例
 */
public class FileUploadUtil extends UploadUtil_MA {
    /**
     * An empty sub-interface, so this package can name the listener type; any implementation works
     * with setOnUploadProcessListener.
     */
    public interface OnUploadProcessListener extends UploadUtil_MA.OnUploadProcessListener {
    }

    /**
     * This static field is separate from the parent's, so this getInstance and
     * UploadUtil_MA.getInstance return two distinct objects, each with its own listener.
     */
    private static FileUploadUtil uploadUtil;

    public static synchronized FileUploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new FileUploadUtil();
        }
        return uploadUtil;
    }
}
