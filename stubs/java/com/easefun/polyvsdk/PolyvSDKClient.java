// Plain stand-in for the video cloud SDK's client (the real SDK can't be had here).
package com.easefun.polyvsdk;

import android.content.Context;

/**
 * Keeps the configuration it is given; nothing is sent anywhere.
 */
public class PolyvSDKClient {
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();
    private String config;

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    public void settingsWithConfigString(String config, String aesKey, String iv) {
        this.config = config;
    }

    public void initSetting(Context context) {
    }

    public void setViewerId(String viewerId) {
    }

    public String getConfig() {
        return config;
    }
}
