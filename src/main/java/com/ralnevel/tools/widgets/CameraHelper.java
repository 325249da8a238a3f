package com.ralnevel.tools.widgets;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drives the camera shown by MaskSurfaceView (the front one when there is one) and saves the
 * pictures it takes as JPEG files.
 */
public class CameraHelper {
    private static CameraHelper instance;
    private Camera camera;
    private SurfaceHolder holder;
    private File folder;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /** Opens the camera onto holder and starts the preview; pictures go to folder. */
    void open(SurfaceHolder holder, File folder) {
        closeCamera();
        this.holder = holder;
        this.folder = folder;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
            }
        }
        try {
            camera = Camera.open(id);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    void release() {
        closeCamera();
        holder = null;
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /** Takes a picture; when the camera was not open (no permission yet), opens it first. */
    public void takePicture(final OnCaptureCallback callback) {
        if (camera == null && holder != null) {
            open(holder, folder);
        }
        if (camera == null) {
            callback.onCapture(false, null);
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                callback.onCapture(false, null);
                return;
            }
            callback.onCapture(true, file.getPath());
        });
    }
}
