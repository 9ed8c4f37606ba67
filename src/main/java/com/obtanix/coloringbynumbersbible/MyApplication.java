/*
 * Holds the process-wide state shared by the activities: the parsed image list and category tabs
 * stored by the splash screen, the image picked for coloring, the content API address and the ad
 * flags. onCreate publishes the instance for getInstance and starts Flurry analytics, and
 * getAdRequest turns the flags into a banner request.
 */
package com.obtanix.coloringbynumbersbible;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.request.target.ViewTarget;
import com.flurry.android.FlurryAgent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.braveren.coloringlib.model.ImageModel;
import com.obtanix.coloringbynumbersbible.model.CategoryTab;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;

import java.util.ArrayList;

public class MyApplication extends Application {

    // Текущий Api; если не задан, используется адрес по умолчанию
    private static String CURRENT_API;

    private ArrayList<ImageModelCustom> imageModels;
    private ImageModel imageModel;
    private ArrayList<CategoryTab> categoryTabs;
    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    public static MyApplication instance;

    /**
     * Starts true; CategoryActivity sets it false once the ad-free product is found owned or
     * bought.
     */
    private boolean showAds = true;
    /**
     * Changed only through setNPA and read only by getAdRequest.
     */
    private boolean NPA = false;

    @Override
    public void onCreate() {
        super.onCreate();

        /*
            Отдельный id тега для Glide
         */
        ViewTarget.setTagId(R.id.glide_tag);
        instance = this;

        /*
            Flurry
         */
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, getString(R.string.flurry_api_key));

    }

    /**
     * Falls back to a built-in address until setCurrentApi is called; because the field is static,
     * a value once set applies to the whole process.
     */
    public String getCurrentApi() {
        if (CURRENT_API == null) {
            Log.i("getCurrentApi", "Default api");
            return "http://data.example/content/";
        } else {
            Log.i("getCurrentApi", "Current api");
            return CURRENT_API;
        }
    }

    public void setCurrentApi(String currentApi) {
        CURRENT_API = currentApi;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public ArrayList<ImageModelCustom> getImageModels() {
        return imageModels;
    }

    public void setImageModels(ArrayList<ImageModelCustom> imageModels) {
        this.imageModels = imageModels;
    }

    public ArrayList<CategoryTab> getCategoryTabs() {
        return categoryTabs;
    }

    public void setCategoryTabs(ArrayList<CategoryTab> categoryTabs) {
        this.categoryTabs = categoryTabs;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");

        // Every request carries a G content rating cap; npa=1 is added only when NPA is true, and
        // the bundle is attached as AdMob network extras.
        if (NPA) {
            Log.d("npa", "1");
            extras.putString("npa", "1");
        } else {
            Log.d("npa", "0");
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        return builder.build();
    }

    public boolean getShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setNPA(boolean NPA) {
        this.NPA = NPA;
    }
}
