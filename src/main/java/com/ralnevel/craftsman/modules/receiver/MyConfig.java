/*
 * Puts the camera and external storage read and write permissions in one array so they can be
 * requested together.
 */
package com.ralnevel.craftsman.modules.receiver;

import android.Manifest;

/**
 * Permission sets the screens ask for.
 */
public class MyConfig {
    public static final String[] login = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
