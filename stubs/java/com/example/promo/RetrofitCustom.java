/*
 * Stand-in for the promo library (not served by any registry here). NetworkService fetches
 * <baseUrl>promo.json over HTTP on a background thread and answers on the main thread. The
 * system property "promo.baseUrl" replaces the base URL the app gives, so runs and tests point it
 * at a server on this machine. The last list loaded is kept for the pages that show it.
 */
package com.example.promo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.promo.model.PromoModel;
import com.example.promo.model.PromoModelCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RetrofitCustom {
    private static final int TIMEOUT_MS = 5000;

    public interface Service {
        void initRetrofit(Context context, String baseUrl, PromoModelCallback callback);
    }

    public static class NetworkService implements Service {
        private static PromoModel lastPromoModel;

        public static PromoModel getLastPromoModel() {
            return lastPromoModel;
        }

        @Override
        public void initRetrofit(Context context, String baseUrl, PromoModelCallback callback) {
            String url = System.getProperty("promo.baseUrl", baseUrl) + "promo.json";
            Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    PromoModel promoModel = parse(download(url));
                    mainHandler.post(() -> {
                        lastPromoModel = promoModel;
                        callback.getPromoModels(promoModel);
                    });
                } catch (Exception e) {
                    mainHandler.post(() -> callback.loadPromoFailed(e.toString()));
                }
            }).start();
        }

        private static String download(String url) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }

        private static PromoModel parse(String json) throws Exception {
            PromoModel promoModel = new PromoModel();
            JSONArray apps = new JSONObject(json).getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                promoModel.getApps().add(new PromoModel.PromoApp(app.getString("title"), app.getString("package")));
            }
            return promoModel;
        }
    }
}
