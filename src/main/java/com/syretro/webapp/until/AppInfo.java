/*
 * Holds one app's configuration values, all set once in the constructor and only read through
 * getters afterward. tag is stored but has no getter.
 */
package com.syretro.webapp.until;

public class AppInfo {
    private String path;//外部存储下的应用目录
    private String sp_name;
    private String main_url;
    private String up_url;
    private int upmode;//1: xml更新信息, 2: json更新信息
    private String tag;
    private boolean hasyd;//是否有引导页

    /**
     * Arguments are stored as given, with no checks; upmode is expected to be 1 or 2 as described
     * on the field.
     */
    public AppInfo(String path, String sp_name, String main_url, String up_url, int upmode,
                   String tag, boolean hasyd) {
        this.path = path;
        this.sp_name = sp_name;
        this.main_url = main_url;
        this.up_url = up_url;
        this.upmode = upmode;
        this.tag = tag;
        this.hasyd = hasyd;
    }

    public String getPath() {
        return path;
    }

    public String getSp_name() {
        return sp_name;
    }

    public String getMain_url() {
        return main_url;
    }

    public String getUp_url() {
        return up_url;
    }

    public int getUpmode() {
        return upmode;
    }

    public boolean getHasyd() {
        return hasyd;
    }
}
