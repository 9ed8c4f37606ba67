/*
 * Shows the splash screen while content loads: onCreate starts the ad SDK when ads are on and
 * hands itself to XMLParserMainThread, which reports back through getImageModels. When data
 * arrives it is stored in MyApplication, a one-time cleanup of saved picture files runs, and
 * CategoryActivity opens after the display delay. onResume sets the background music resource each
 * time the screen becomes visible.
 */
package com.obtanix.coloringbynumbersbible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.obtanix.coloringbynumbersbible.model.CategoryTab;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;
import com.obtanix.coloringbynumbersbible.parser.ImageModelListGetter;
import com.obtanix.coloringbynumbersbible.parser.XMLParserMainThread;
import com.obtanix.coloringbynumbersbible.util.InterstitialManager;
import com.popkovanton.utils.music.MusicDefault;

import java.io.File;
import java.util.ArrayList;

public class SplashScreenActivity extends AppCompatActivity implements ImageModelListGetter {
    private final static int SPLASH_DISPLAY_LENGTH = 2000;

    private boolean continueMusic = true;
    /**
     * Bound to the main thread's looper, since fields are initialized while the activity is
     * constructed on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        initInterstitial();

        new XMLParserMainThread(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initMusic();
    }

    @Override
    protected void onDestroy() {
        // A splash closed or recreated within the delay does not open the categories.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*
        Инициализация рекли
     */
    private void initInterstitial() {
        // Skips the ad SDK entirely when showAds is false.
        if (MyApplication.getInstance().getShowAds()) {
            MobileAds.initialize(this);
            InterstitialManager.getInstance(this);
        }
    }

    /*
        Инициализация музыки
     */
    private void initMusic() {
        MusicDefault.getInstance(getApplicationContext()).setMusicRes(R.raw.music);
    }

    /*
        Скрытие UI
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Applied after onCreate so the content view exists; the sticky immersive flags hide the
        // status and navigation bars and let them reappear briefly on a swipe.
        super.onPostCreate(savedInstanceState);

        hideUI();
    }
    private void hideUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /*
        Если данные получены, они сохраняются и запускается активити
     */
    @Override
    public void getImageModels(ArrayList<ImageModelCustom> imageModels, ArrayList<CategoryTab> categoryTabs) {
        // Proceeds when at least one list has items; with both empty nothing is stored and the
        // splash stays open.
        if (!imageModels.isEmpty() || !categoryTabs.isEmpty()) {
            MyApplication.getInstance().setImageModels(imageModels);
            MyApplication.getInstance().setCategoryTabs(categoryTabs);

            // Runs synchronously before the delay is scheduled, so the file changes are finished
            // before CategoryActivity is launched.
            deleteChangedContentData();

            startActivity();
        }
    }

    /*
        Удаление изменившихся данных
     */
    private void deleteChangedContentData() {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Guarded by its own flag, separate from CategoryActivity's first_launch, so the cleanup
        // runs once per preferences file. Index 40 is deleted first, so its online file is already
        // gone when the rename loop runs and is not turned into a regular file.
        if (preferences.getBoolean("1.1.0-first_launch", true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("1.1.0-first_launch", false);
            editor.apply();

            /*
                Удаление данных изображения 40
             */
            deletePicData(40);

            /*
                Переименовка online_pic, в pic
             */
            renamePicData();
        }
    }

    private void renamePicData() {
        File xmlParentFolder = getFilesDir();

        final String xmlName = "zones_pic_";
        final String onlineName = "online_" + xmlName;
        final String xmlExtension = ".xml";

        // Covers indices 0 to 44; renameTo returns false for a missing file and that result is
        // ignored, so absent pictures are simply skipped.
        for (int i = 0; i < 45; i++) {
            new File(xmlParentFolder, onlineName + i + xmlExtension).renameTo(new File(xmlParentFolder, xmlName + i + xmlExtension));
        }
    }

    /**
     * Removes three files for one index, e.g. 40 gives zones_pic_40.xml and
     * online_zones_pic_40.xml in the files directory and pic_40_m.png in the bitmaps directory;
     * failed deletes are ignored.
     */
    private void deletePicData(int picIndex) {
        File xmlParentFolder = getFilesDir();
        // getDir creates this directory when it is missing, so the bitmap delete then just finds
        // no file.
        File bitmapsParentFolder = getDir("bitmaps", Context.MODE_PRIVATE);

        final String xmlName = "zones_pic_";
        final String bmpName = "pic_";
        final String onlineName = "online_" + xmlName;
        final String xmlExtension = ".xml";
        final String bmpExtension = "_m.png";

        new File(xmlParentFolder, xmlName + picIndex + xmlExtension).delete();
        new File(xmlParentFolder, onlineName + picIndex + xmlExtension).delete();
        new File(bitmapsParentFolder, bmpName + picIndex + bmpExtension).delete();
    }

    /*
        Запуск activity с задержкой
     */
    private void startActivity() {
        // Waits 2000 ms on the main looper. finish afterwards keeps the splash out of
        // the back stack.
        handler.postDelayed(() -> {
            Intent intent = new Intent(SplashScreenActivity.this, CategoryActivity.class);
            startActivity(intent);
            finish();
        }, SPLASH_DISPLAY_LENGTH);

    }
}
