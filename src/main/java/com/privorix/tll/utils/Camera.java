/*
 * Starts the system activities for picking a gallery image, taking a photo into a given file, and
 * cropping an image to a 300x300 square JPEG. Each result comes back to the calling activity's
 * onActivityResult. Picking and photo use the request code the caller passes; cropping always uses
 * 2.
 */
package com.privorix.tll.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像: 相册选图, 拍照, 裁剪
 */
public class Camera {

    /**
     * 相册选图; the result carries the picked image as data.getData().
     */
    public static void jumpCamre(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照, saved into file.
     */
    public static void jumpPhone(Activity activity, int requestCode, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to file rather than coming back in the result data, so the caller
        // reads the image from file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPhotoZoom(Activity activity, String path, String outPath) {
        startPhotoZoom(activity, Uri.fromFile(new File(path)), outPath);
    }

    /**
     * 裁剪成正方形, written to outPath; the result comes back with request code 2.
     */
    public static void startPhotoZoom(Activity activity, Uri uri, String outPath) {
        File out = new File(outPath);
        // Creates the target folder so the crop activity can write outPath. getParentFile is null
        // for a bare file name, so outPath must include a folder.
        out.getParentFile().mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false, the cropped image arrives only in the EXTRA_OUTPUT file, not in
        // the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        // The request code is fixed at 2, so callers must not use 2 for any other request they
        // handle in the same onActivityResult.
        activity.startActivityForResult(intent, 2);
    }
}
