/*
 * Fetches data from the app's assets or over HTTP and turns it into a Bitmap or an InputStream.
 * Both online loaders go through download, which reads the whole response into memory first, so a
 * failed request yields null rather than a half-read stream. Every IOException becomes null, and
 * BitmapFactory also answers null for data it cannot decode.
 */
package com.braveren.coloringlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures and zone files from the assets or over HTTP; each call answers null on failure.
 */
public class DefaultBitmapDecoder {
    /**
     * Ten seconds, used for both connecting and reading in loadBitmapImageOnline.
     */
    private static final int TIMEOUT_MS = 10000;

    public static Bitmap loadBitmapImageFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap loadBitmapImageOnline(Context context, String url) {
        byte[] data = download(url, TIMEOUT_MS);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The zones file name under api + "zones/", the same folder as in the assets.
     */
    public static InputStream loadXmlFromOnline(String api, String name, int timeoutMs) {
        // api is joined as it stands, so it needs a trailing slash: an api of base/ and the name
        // a.xml give base/zones/a.xml.
        byte[] data = download(api + "zones/" + name, timeoutMs);
        return data == null ? null : new ByteArrayInputStream(data);
    }

    private static byte[] download(String url, int timeoutMs) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream. The loop also stops on 0, which a blocking
                // read into a non-empty buffer does not return.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                // Runs after the input stream is closed, whether reading succeeded or threw.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
