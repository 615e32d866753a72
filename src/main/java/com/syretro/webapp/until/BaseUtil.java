/*
 * Wraps a Context for toasts and for reading the installed version name, and forwards directory
 * creation to ToolFile_MA.
 */
package com.syretro.webapp.until;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.garlezo.myalbumlib.ToolFile_MA;

public class BaseUtil {
    private Context context;

    public BaseUtil(Context context) {
        this.context = context;
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在外部存储下创建目录
     */
    public static void makeRootDirectory(String path) {
        ToolFile_MA.makeRootDirectory(path);
    }

    /**
     * 已安装的版本名
     */
    public String getVersion() {
        try {
            // Returns the versionName of this app's own package, for example "1.2.0".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string is returned if the package lookup fails.
            return "";
        }
    }
}
