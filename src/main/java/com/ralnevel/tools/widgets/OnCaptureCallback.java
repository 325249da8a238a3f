package com.ralnevel.tools.widgets;

/** Result of CameraHelper.takePicture: the JPEG's path, or ok false and a null path. */
public interface OnCaptureCallback {
    void onCapture(boolean ok, String filepath);
}
