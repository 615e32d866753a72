/*
 * Sets up the whole process: configures the shared ImageLoader and picks this build's AppInfo. It
 * also holds a picture count, a picture address and an update flag behind plain getters and
 * setters.
 */
package com.syretro.webapp.until;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONObject;

public class MyApplication extends Application{
    private JSONObject updateflag;
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    private AppInfo appInfo=null;
    private int picno;

    public String getPIC_URL() {
        return PIC_URL;
    }

    public void setPIC_URL(String pIC_URL) {
        PIC_URL = pIC_URL;
    }
    private String PIC_URL;

    public int getPicno() {
        return picno;
    }

    public void setPicno(int picno) {
        this.picno = picno;
    }

    public JSONObject getUpdateflag() {
        return updateflag;
    }

    public void setUpdateflag(JSONObject updateflag) {
        this.updateflag = updateflag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageLoader is initialized first, so later displayImage calls, such as those in
        // PicsFragment_MA, find it configured.
        initImageLoader(getApplicationContext());
        try {
            // Reads the meta-data MYAPPINFONAME from this app's own manifest and uses it as the
            // key into Constant.appInfos. A key absent from the map leaves appInfo null.
            appInfo= Constant.appInfos.get(this.getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MYAPPINFONAME"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // The disk cache is capped at 50 MB and uses MD5-hashed file names. LIFO makes the most
        // recently requested images load first.
        config.threadPriority(3);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
