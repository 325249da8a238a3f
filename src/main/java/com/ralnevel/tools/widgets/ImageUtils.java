package com.ralnevel.tools.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picture files and the camera (request code 2), album (4) and crop (3) screens. The pictures are
 * passed as file:// Uris, so the StrictMode check against exposing them is turned off first.
 */
public class ImageUtils {

    /** A file named name in dir under the app's external files dir (or its files dir). */
    public static File createFile(Context context, String dir, String name) {
        File base = context.getExternalFilesDir(null);
        File folder = new File(base != null ? base : context.getFilesDir(), dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    /** Lets the camera write the picture into file; tag is not used. */
    public static void selectPicFromCamera(Context context, File file, String tag) {
        allowFileUris();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ((Activity) context).startActivityForResult(intent, 2);
    }

    public static void selectPicFromLocal(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, 4);
    }

    /** Crops the picture at uri into a new file made by createFile, which is returned. */
    public static File goCrop(Activity activity, String dir, String name, Uri uri) {
        allowFileUris();
        File output = createFile(activity, dir, name);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, 3);
        return output;
    }

    private static void allowFileUris() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
