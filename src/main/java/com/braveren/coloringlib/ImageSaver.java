/*
 * Resolves one file from a private app directory and a file name, both changeable through chained
 * setters, and writes a bitmap there as PNG or JPEG at quality 100; isImageExist, the savers and
 * getFile all resolve the path anew, so set the names before calling them.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A picture file in one of the app's private directories (context.getDir(directoryName)).
 */
public class ImageSaver {
    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public boolean isImageExist() {
        return getFile().exists();
    }

    public void savePNG(Bitmap bitmap) {
        save(bitmap, Bitmap.CompressFormat.PNG);
    }

    public void saveJPG(Bitmap bitmap) {
        save(bitmap, Bitmap.CompressFormat.JPEG);
    }

    private void save(Bitmap bitmap, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        // Context.getDir creates the directory when it is missing.
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }
}
