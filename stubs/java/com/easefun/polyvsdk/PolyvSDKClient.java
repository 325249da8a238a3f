// Plain stand-in for the video cloud SDK's client (the real SDK can't be had here).
package com.easefun.polyvsdk;

import android.content.Context;

/**
 * Keeps the settings it is given; nothing is sent anywhere.
 */
public class PolyvSDKClient {
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
    private String config, aesKey, iv, viewerId;
    private Context context;

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    public void settingsWithConfigString(String config, String aesKey, String iv) {
        this.config = config;
        this.aesKey = aesKey;
        this.iv = iv;
    }

    public void initSetting(Context context) {
        this.context = context;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public String getConfig() {
        return config;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getIv() {
        return iv;
    }

    public String getViewerId() {
        return viewerId;
    }

    public Context getContext() {
        return context;
    }
}
