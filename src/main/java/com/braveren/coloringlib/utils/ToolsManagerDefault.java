package com.braveren.coloringlib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a picture as a PNG among the device's pictures. Before Android 10 this needs the storage
 * permission: it is asked for with request code 456, whose answer the activity hands to FileUtil
 * before calling save again; without it the picture goes to the app's own pictures folder.
 */
public class ToolsManagerDefault {
    public static final int PERMISSION_REQUEST_CODE = 456;

    private final Activity activity;

    public ToolsManagerDefault(Activity activity) {
        this.activity = activity;
    }

    public void save(Bitmap bitmap) {
        String name = "coloring_" + System.currentTimeMillis() + ".png";
        boolean saved;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saved = saveToMediaStore(bitmap, name);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saved = saveToFile(bitmap, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
        } else if (FileUtil.getPermissionWriteDenied() == null) {
            // Only whether the user has answered matters here: a granted permission already shows
            // in checkSelfPermission.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            return;
        } else {
            saved = saveToFile(bitmap, new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name));
        }
        Toast.makeText(activity, saved ? "Saved: " + name : "Saving failed", Toast.LENGTH_SHORT).show();
    }

    private boolean saveToMediaStore(Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean saveToFile(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
