package com.ralnevel.craftsman.modules.bean;

/**
 * The newest app version, as the version check returns it.
 */
public class VersionBean {
    private int versionCode;
    private String versionUrl;
    /** 1 when the update is forced, 0 when optional. */
    private int isMust;
    private String version;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public int getIsMust() {
        return isMust;
    }

    public String getVersion() {
        return version;
    }
}
