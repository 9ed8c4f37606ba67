/*
 * Static helpers for the saved mini pictures, kept in the app-private "bitmaps" directory. One
 * lists the saved file names, newest first. The other loads a model's saved mini picture with
 * Glide, falls back to the bundled asset picture, and keeps a progress bar visible until loading
 * ends either way.
 */
package com.obtanix.coloringbynumbersbible.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.braveren.coloringlib.ImageSaver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Common {
    /**
     * Both helpers use this name: the listing through getDir, and the lookup through ImageSaver.
     */
    private static final String SAVED_DIRECTORY = "bitmaps";

    /**
     * The file names of the saved mini pictures, most recently saved first.
     */
    public static ArrayList<String> loadListOfSaveImages(Context context) {
        // listFiles returns null when the directory can't be read, and that gives an empty list.
        File[] files = context.getDir(SAVED_DIRECTORY, Context.MODE_PRIVATE).listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (files == null) return names;
        // Compares b to a, so times run downwards: a file modified at 2000 comes before one at
        // 1000.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) names.add(file.getName());
        return names;
    }

    /**
     * Shows the saved mini picture of the model when there is one, else its bundled picture; the
     * progress bar shows until it is loaded.
     */
    public static void loadBitmapToImageSelection(Context context, ImageModelCustom imageModel, ImageView imageView, ProgressBar progressBar) {
        File saved = new ImageSaver(context).setDirectoryName(SAVED_DIRECTORY).setFileName(imageModel.getPic_mName()).getFile();
        // A File loads the saved picture. The asset URI string makes Glide read the bundled
        // picture from the APK's assets.
        Object source = saved.exists() ? saved : "file:///android_asset/pic_b/" + imageModel.getPicName();
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(source)
                .signature(new ObjectKey(saved.lastModified()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its usual handling, so the view
                        // still gets the image or the error.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageView);
    }
}
