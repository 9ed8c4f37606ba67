/*
 * Runs the coloring screen for one picture, on top of the ColoringLib base activity. onCreate
 * restores the picture model, wires buttons, preferences, the hint consumable, rewarded ads,
 * banner ads, the offer panel and billing, then starts InitGameAsync, which reports back through
 * startGameFromAsync. From there the palette panel is shown for play, or the share panel if every
 * color is already done. Hint counts and picture progress are saved on each pause. The shared ads
 * flag in MyApplication decides whether ads, rewarded hints and the no-ads button are active, and
 * a no-ads purchase switches the screen to its ad-free state.
 */
package com.obtanix.coloringbynumbersbible;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.braveren.coloringlib.ColoringLib;
import com.braveren.coloringlib.MovingView;
import com.braveren.coloringlib.consume.CallbackToConsume;
import com.braveren.coloringlib.consume.ConsumeLayout;
import com.braveren.coloringlib.consume.ConsumeType;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.IItemStuff;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.palette.PaletteItemView;
import com.braveren.coloringlib.palette.PaletteListener;
import com.braveren.coloringlib.progresswheel.ProgressView;
import com.braveren.coloringlib.utils.FileUtil;
import com.braveren.coloringlib.utils.ToolsManagerDefault;
import com.braveren.coloringlib.utils.XMLMonk;
import com.obtanix.coloringbynumbersbible.consume.ConsumeLayoutCustom;
import com.obtanix.coloringbynumbersbible.dialog.DialogClean;
import com.obtanix.coloringbynumbersbible.dialog.DialogInterface;
import com.obtanix.coloringbynumbersbible.dialog.DialogPurchase;
import com.obtanix.coloringbynumbersbible.dialog.DialogRewardedCanceled;
import com.obtanix.coloringbynumbersbible.dialog.DialogRewardedNotReady;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;
import com.obtanix.coloringbynumbersbible.offer.OfferLayout;
import com.obtanix.coloringbynumbersbible.offer.OfferListener;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedCore;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedFactory;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedType;
import com.obtanix.coloringbynumbersbible.rewarded.listener.RewardedListener;
import com.obtanix.coloringbynumbersbible.rewarded.listener.RewardedListenerAdapter;
import com.obtanix.coloringbynumbersbible.sound.Sound;
import com.obtanix.coloringbynumbersbible.sound.SoundType;
import com.obtanix.coloringbynumbersbible.ui.PaletteRVAdapterCustom;
import com.obtanix.coloringbynumbersbible.ui.ToastCustom;
import com.obtanix.coloringbynumbersbible.util.InterstitialManager;
import com.obtanix.coloringbynumbersbible.util.delegate.PreferencesDelegate;
import com.popkovanton.utils.music.MusicDefault;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen activity that also receives picture-loading callbacks from the async loader and purchase
 * callbacks from the billing library. Many fields are filled in a fixed order in onCreate, and
 * later steps dereference them without null checks.
 */
@SuppressWarnings("ALL")
public class ColoringActivity extends ColoringLib implements LoadingPictureObserver, BillingProcessor.IBillingHandler {

    private static final String TAG = "ColoringActivityLog";


    /**
     * Progress wheel on the home button: its maximum is the number of zone groups and its progress
     * is the number of colored groups, both reported by the coloring listener.
     */
    private ProgressView iconHomeProgress;


    //Offers
    @Nullable
    private OfferLayout offerLayout;

    /**
     * Rewarded ad for the offer panel. Only created when ads are shown, otherwise null, which is
     * why its callers check it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private RewardedCore rewardedOffer;
    /**
     * Rewarded ad that refills hints from a zero badge. Null when ads are off.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private RewardedCore rewardedHint;

    private ProgressBar progressBar;

    /**
     * Preferences key, read from resources, under which the hint badge count is stored.
     */
    private String hintPrefsKey;
    private SharedPreferences prefs;
    /**
     * Editor kept for the activity's lifetime and reused by saveCounters and consumersPurchase.
     */
    private SharedPreferences.Editor prefsEditor;

    //Views
    @Nullable
    RelativeLayout btnNoAds, btnZoom, btnSound;
    /**
     * Hint button with a badge counter. It is assigned in initConsumers, and initRewarded,
     * startGame and the rewarded callbacks all rely on it being set by then.
     */
    @Nullable
    ConsumeLayoutCustom btnHint;
    @Nullable
    private RelativeLayout shareContainer, imageContainer;
    @Nullable
    private MovingView paletteLayout, shareLayout;

    /**
     * Created at the end of onCreate and released in onDestroy. onActivityResult dereferences it
     * without a check.
     */
    @Nullable
    BillingProcessor billingProcessor;


    /**
     * Starts true and becomes false the first time initSoundOnOff finds sound enabled. While
     * false, onPause pauses the music.
     */
    private boolean continueMusic = true;

    /**
     * Latest loader task. A retry replaces it, so cancelTask only reaches the most recent one.
     */
    private InitGameAsync initGameAsync;


    /**
     * The same object as imageModel, cast once in initButtons so the main color can be read.
     */
    @Nullable
    private ImageModelCustom imageModelCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A model saved by onSaveInstanceState wins over the one held by the application
        // singleton. It must be set before initButtons, which casts it.
        if (savedInstanceState != null && savedInstanceState.containsKey("image_model")) {
            imageModel = savedInstanceState.getParcelable("image_model");
        } else {
            imageModel = MyApplication.getInstance().getImageModel();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coloring);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ButterKnife.bind(this);


        shareContainer = findViewById(R.id.shareContainer);
        imageContainer = findViewById(R.id.imageContainer);

        initButtons();

        // The API string is cleared for this screen.
        api = "";

        progressBar = findViewById(R.id.loadingProgress);

        initPreference();
        initConsumers();
        initRewarded();
        initAds();

        // displaySize must be filled before the MovingView panels are built, because they receive
        // it.
        displaySize = new Point();


        getWindowManager().getDefaultDisplay().getSize(displaySize);

        // The loader starts here, before the panels below exist. Its result comes back through
        // startGameFromAsync, which uses paletteLayout and shareLayout.
        initGame();


        // palette was assigned inside initConsumers, so this wrapper depends on that call having
        // run.
        paletteLayout = new MovingView(palette, displaySize);

        shareLayout = new MovingView(shareContainer, displaySize);
        shareLayout.addChild(findViewById(R.id.homeAllPictures));
        shareLayout.addChild(findViewById(R.id.cleanBtn));
        shareLayout.addChild(findViewById(R.id.shareBtn));
        shareLayout.addChild(findViewById(R.id.saveBtn));

        initOffer();

        initBilling();

        PreferencesDelegate prefs = new PreferencesDelegate(PreferenceManager.getDefaultSharedPreferences(this));
        // Stores false under this picture's name in the default preferences.
        prefs.setValue(imageModel.getPicName(), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (imageModel != null) {
            // The cast means a model that is not an ImageModelCustom would throw here. The key
            // matches the one read in onCreate.
            outState.putParcelable("image_model", (ImageModelCustom) imageModel);
        }
        super.onSaveInstanceState(outState);
    }

    private void initPreference() {


        // Uses the application's default preferences, unlike onSoundClick, which writes to a file
        // named after the package.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        // Nothing has been put yet, so this apply writes no values.
        prefsEditor.apply();


        hintPrefsKey = getResources().getString(R.string.hint_prefs_key);
    }

    private void initSoundOnOff() {
        // The sound icon is shown as selected when sound is off.
        findViewById(R.id.icon_sound).setSelected(!MusicDefault.getInstance(getApplicationContext()).isSoundEnable());
        if (MusicDefault.getInstance(getApplicationContext()).isSoundEnable()) {
            // Once sound has been seen as enabled, continueMusic stays false for the rest of the
            // activity, so later pauses stop the music.
            continueMusic = false;
            MusicDefault.getInstance(getApplicationContext()).initSoundOnOff();
        } else {
            if (!continueMusic) {
                MusicDefault.getInstance(getApplicationContext()).pause();
            }
        }
    }

    /**
     * Called from the sound button's animation end. After setSoundEnable changes MusicDefault's
     * state, the resulting value is saved under "music_enabled", and the icon and playback are
     * brought in line.
     */
    public void onSoundClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);

        MusicDefault.getInstance(getApplicationContext()).setSoundEnable();
        SharedPreferences.Editor ed = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        ed.putBoolean("music_enabled", MusicDefault.getInstance(getApplicationContext()).isSoundEnable());
        ed.apply();

        initSoundOnOff();
    }

    private void showInterstitial() {
        // No interstitial is shown once ads are off, for example after the no-ads purchase.
        if (MyApplication.getInstance().getShowAds()) {
            InterstitialManager.getInstance(getApplicationContext()).showInterstitial();
        }
    }

    /**
     * Returns RESULT_OK to the caller with "show_sub_offer" set to true, then closes.
     */
    private void finishWithParams() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("show_sub_offer", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is written on every pause, not only on exit, so leaving the app keeps the
        // coloring state.
        savePictureData();
        if (!continueMusic) {
            MusicDefault.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initSoundOnOff();
    }

    @Override
    protected void onDestroy() {
        cancelTask();

        if (offerLayout != null) {
            offerLayout.offerCancel();
        }

        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    private void savePictureData() {
        // Picture data is written only after loading finished. Counters are saved in every case.
        if (isLoadComplete()) {
            // The highlight is hidden before the mini bitmap is captured.
            coloring.hideHighlight();
            saveMiniBitmap();
            // Online pictures get an "online_" prefix on the XML name. For a zone name of "z1",
            // the file name passed is "online_z1", while a local picture uses "z1".
            if (imageModel.isOnline()) {
                WriteXML("online_");
            } else {
                WriteXML("");
            }
        }

        saveCounters();
    }


    private void initGame() {
        // A new task is made on each call, because an AsyncTask can only be executed once. The
        // thread pool executor lets it run alongside other tasks instead of queueing behind them.
        initGameAsync = new InitGameAsync(getApplicationContext(), this);
        initGameAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    @Override
    public void startGameFromAsync(boolean status) {
        // On failure the fallback image replaces the spinner. If isTryLoadFromOnline allows it,
        // the spinner comes back and loading is retried with a fresh task, which can repeat on
        // each failure.
        if (status) {
            startGame();
        } else {

            ImageView loadingBackImage = findViewById(R.id.loadingBackImage);
            loadingBackImage.setVisibility(View.VISIBLE);
            findViewById(R.id.loadingProgress).setVisibility(View.INVISIBLE);

            if (isTryLoadFromOnline()) {
                loadingBackImage.setVisibility(View.INVISIBLE);
                findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                initGame();
            }


        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // The first value is the progress. At 1000 or more, the bar also leaves indeterminate
        // mode. For example, 150 only sets the progress, while 1000 sets it and turns
        // indeterminate off. The outer check for 100 or more adds no case of its own.
        if (progressBar != null) progressBar.setProgress(values[0]);
        if (values[0] >= 100) {
            if (values[0] >= 1000) {
                if (progressBar != null) progressBar.setIndeterminate(false);
            }
        }
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        if (progressBar != null) progressBar.setMax(maxProgress);
    }


    private void initOffer() {
        offerLayout = findViewById(R.id.offerLayout);
        // Tapping the offer plays a click and starts the rewarded-offer flow, whose result comes
        // back through mRewardedListener as OFFER.
        offerLayout.setOfferListener(new OfferListener() {
            @Override
            public void onOfferShow(String badgeValue) {
            }

            @Override
            public void onOfferHide(String badgeValue) {

            }

            @Override
            public void onOfferClick(int badgeValue) {
                Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);

                if (rewardedOffer != null) {
                    rewardedOffer.makeSomeStuffWithRewarded();
                }
            }
        });
    }


    private void initConsumers() {
        // Handles taps on the hint button. HINT is the only type acted on, and other types fall
        // through every switch.
        ConsumeLayout.ConsumeCallback consumeCallback = new ConsumeLayout.ConsumeCallback() {
            @Override
            public void onValueChange(ConsumeType type, int value) {

            }

            @Override
            public void onConsumeViewClick(ConsumeType type) {
                Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
                // offerLayout is dereferenced without a check. It is assigned in initOffer, later
                // in onCreate, before any tap can arrive.
                offerLayout.offerCancel();

                switch (type) {
                    case HINT:
                        // Passes whether the counter is enabled and the current badge count, so
                        // the base class can decide whether a hint may be used.
                        onConsumeClick(type, btnHint.isEnableCounter(), btnHint.getCurrentBadgeValue());
                        break;
                }
            }

            @Override
            public void onZeroBadgeClick(ConsumeType type) {
                switch (type) {
                    case HINT:
                        if (rewardedHint != null) {
                            rewardedHint.makeSomeStuffWithRewarded();
                        }
                        break;
                }
            }

            @Override
            public void onUnActiveClick(ConsumeType type) {
                if (type == ConsumeType.HINT) {
                    ToastCustom.getInstance(getApplicationContext()).showToast(getResources().getString(R.string.choose_color), palette, 0);
                }
            }

            @Override
            public void onActiveClick(ConsumeType type) {
                String stringMessage = "";
                switch (type) {
                    case HINT:
                        stringMessage = getResources().getString(R.string.hint_find_color);
                        break;
                }
                ToastCustom.getInstance(getApplicationContext()).showToast(stringMessage, palette, 0);
            }
        };


        // Lets the base class drive the hint button's look and count. Selecting it opens an empty
        // toast anchored at the palette, and unselecting closes it.
        setConsumeViewListener(new CallbackToConsume() {
            @Override
            public void setSelected(ConsumeType type) {
                switch (type) {
                    case HINT:
                        btnHint.setSelected();
                        break;
                }
                ToastCustom.getInstance(getApplicationContext()).showToast("", palette, 0);
            }

            @Override
            public void setUnselected(ConsumeType type) {
                ToastCustom.getInstance(getApplicationContext()).closeToast();
                switch (type) {
                    case HINT:
                        btnHint.setUnselected();
                        break;
                }
            }

            @Override
            public void setActiveState(ConsumeType type, boolean currentState) {
                switch (type) {
                    case HINT:
                        btnHint.setActiveState(currentState);
                        break;
                }
            }

            @Override
            public void decCount(ConsumeType type) {
                switch (type) {
                    case HINT:
                        // A used hint lowers the badge. saveCounters later persists the new value.
                        btnHint.decCount();
                        break;
                }
            }

            @Override
            public void onEmptyZoneClick(ConsumeType type) {

            }
        });

        btnHint = findViewById(R.id.btnHint);
        btnHint.setVisibility(View.VISIBLE);
        btnHint.setConsumeMainColor(imageModelCustom.getMainColor());
        btnHint.setConsumeCallback(consumeCallback);
        // The badge starts from the saved count, or from the button's own starting value when
        // nothing is stored yet.
        btnHint.setBadgeCount(getStartConsumeBadgeValue(btnHint, hintPrefsKey));

        // With ads on, the counter stays limited. Without ads, consumersPurchase applies the
        // ad-free state, hiding the no-ads button and disabling the counter.
        if (MyApplication.getInstance().getShowAds()) {
            checkConsume();
            initAds();
        } else {
            consumersPurchase();
        }


        // coloringView and palette are assigned here, not in onCreate. Later setup, such as the
        // palette MovingView, depends on this.
        coloringView = findViewById(R.id.coloringView);
        palette = findViewById(R.id.selectionPalette);
        listener = new ColoringListener() {
            @Override
            public void onColoringStart() {
                // This local named progressBar is the loading overlay, not the field of the same
                // name.
                RelativeLayout progressBar = findViewById(R.id.loadingBack);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onColoringFirstStart() {

            }

            @Override
            public void onAllColorsDisabled() {
                // When the last color is finished, the end-game sequence runs.
                endGame();
            }

            @Override
            public void onOneColorDisabled() {
                Sound.getInstance(getApplicationContext()).playSound(SoundType.COLOR_WIN);
            }


            @Override
            public void onZoomClick() {

            }

            @Override
            public void onColoringLoadFailed(String error) {
                Log.i(TAG, "onColoringLoadFailed: " + error);
            }

            @Override
            public void onPaletteItemSelect(boolean isEnabled, int position) {
                // Only a disabled (finished) palette item triggers the offer panel, told first
                // whether a rewarded video is loaded.
                if (!isEnabled) {
                    Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
                    if (rewardedOffer != null) {
                        offerLayout.setRewardedAdReady(rewardedOffer.isVideoLoaded());
                        offerLayout.choosePaletteItem();
                    }
                }
            }

            @Override
            public void onZoneColored(IItemStuff itemStuff) {
                if (rewardedOffer != null) {
                    offerLayout.setRewardedAdReady(rewardedOffer.isVideoLoaded());
                    offerLayout.coloredZoneOfPicture();
                }
            }

            @Override
            public void getCountOfZoneGroups(int zoneCount) {
                if (iconHomeProgress != null) iconHomeProgress.setMaxValue(zoneCount);
            }

            @Override
            public void getCountOfColoredZoneGroups(int coloredZoneCount) {
                if (iconHomeProgress != null) iconHomeProgress.setProgress(coloredZoneCount);
            }

            @Override
            public void getMainColorOfPicture(int color) {
                // The color passed in is ignored. The wheel and offer take the model's main color
                // instead.
                if (iconHomeProgress != null) iconHomeProgress.setProgressColor(imageModelCustom.getMainColor());
                if (offerLayout != null) offerLayout.setOfferMainColor(imageModelCustom.getMainColor());
            }

            @Override
            public void hitPoint(IItemStuff itemStuff, float x, float y) {

            }

            @Override
            public void buttonZoomVisibility(boolean showZoomButton) {
                // Returns early when the button is already in the requested state, so visibility
                // and clickability are not reset on every callback.
                if (btnZoom != null) {
                    if (showZoomButton) {
                        if (btnZoom.getVisibility() == View.VISIBLE) return;
                        btnZoom.setVisibility(View.VISIBLE);
                        btnZoom.setClickable(true);
                    } else {
                        if (btnZoom.getVisibility() == View.INVISIBLE) return;
                        btnZoom.setVisibility(View.INVISIBLE);
                        btnZoom.setClickable(false);
                    }
                }
            }
        };

    }

    /**
     * Returns the stored count, or the view's starting value if the key is absent. Without
     * preferences it returns 1.
     */
    private int getStartConsumeBadgeValue(ConsumeLayout hintView, String prefsKey) {
        return prefs != null ? prefs.getInt(prefsKey, hintView.getBadgeStartingValue()) : 1;
    }

    private void saveCounters() {
        // commit writes synchronously, unlike the apply calls elsewhere, so the count is on disk
        // when onPause returns.
        prefsEditor.putInt(hintPrefsKey, btnHint.getCurrentBadgeValue());

        prefsEditor.commit();
    }

    @Override
    public void onBackPressed() {
        // The base call finishes the activity, then an interstitial may show and the loader is
        // cancelled.
        super.onBackPressed();
        showInterstitial();
        cancelTask();
    }

    private void cancelTask() {
        if (initGameAsync == null) return;

        // false lets a running background step finish but marks the task cancelled.
        initGameAsync.cancel(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initButtons() {

        // One Animation is shared by all four buttons. Each ACTION_DOWN replaces its listener, so
        // the last button touched decides what runs when it ends.
        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.tap_palette);

        // The cast throws if the model is not an ImageModelCustom. Everything below uses this main
        // color.
        imageModelCustom = (ImageModelCustom) imageModel;

        int mainColor = imageModelCustom.getMainColor();
        btnZoom = findViewById(R.id.btnZoom);
        btnNoAds = findViewById(R.id.btnNoAds);
        btnSound = findViewById(R.id.btnSound);

        RelativeLayout btnHome = findViewById(R.id.btnHome);


        PaletteItemView noAdsCircle = btnNoAds.findViewById(R.id.backPaletteView);
        noAdsCircle.setForwardCircleColor(mainColor);

        PaletteItemView btnSoundCircle = btnSound.findViewById(R.id.backPaletteView);
        btnSoundCircle.setForwardCircleColor(mainColor);

        iconHomeProgress = findViewById(R.id.iconHomeProgress);

        // The action runs when the tap animation ends, not on the touch. Returning true on
        // ACTION_DOWN claims the gesture, and other actions return false.
        btnHome.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The home listener clears itself before leaving, so an animation
                            // started later does not call goBack again.
                            anim.setAnimationListener(null);
                            goBack(v);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.startAnimation(anim);


                    return true;
                }
            }
            return false;

        });

        btnNoAds.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onBtnNoAdsClick(btnNoAds);
                        }


                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    v.startAnimation(anim);
                    return true;
                }
            }
            return false;
        });

        btnSound.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onSoundClick(btnSound);
                        }


                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    v.startAnimation(anim);
                    return true;
                }
            }
            return false;
        });

        btnZoom.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
                            onZoomButtonClick();
                        }


                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    v.startAnimation(anim);
                    return true;
                }
            }
            return false;
        });

    }

    /**
     * Public so it can also be bound from a layout. It plays a click, may show an interstitial,
     * cancels loading and finishes.
     */
    public void goBack(View v) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        showInterstitial();
        cancelTask();
        finish();
    }


    protected void WriteXML(String mask) {
        // The nodes describe the picture's current coloring state and are written under mask plus
        // the zone name.
        ArrayList nodes = buildXMLNodes();


        XMLMonk monk = new XMLMonk();
        monk.writeXML(getApplicationContext(), mask + imageModel.getZoneName(), null, nodes);
    }

    /**
     * With true, the image gets brand-new full-size params placed above the palette, which drops
     * any earlier rules. With false, it keeps its params and adds a rule placing it above the
     * share panel.
     */
    private void changePictureParamsForEnd(boolean endGame) {
        if (endGame) {
            RelativeLayout.LayoutParams newLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            newLP.addRule(RelativeLayout.ABOVE, palette.getId());

            imageContainer.setLayoutParams(newLP);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, shareContainer.getId());
            imageContainer.setLayoutParams(lp);
        }
    }

    private void startGame() {
        // If the loaded picture is already complete, the share panel is shown and coloring is
        // locked. Otherwise the palette is shown with the hint button inactive.
        if (coloring.checkColorsEnd()) {

            shareLayout.show();
            shareLayout.moveUp();

            coloringView.setEnabled(false);
            btnHint.hide();
            btnNoAds.setVisibility(View.INVISIBLE);

            iconHomeProgress.setProgressColor(getResources().getColor(R.color.coloring_complete_progress_color));

            changePictureParamsForEnd(false);
        } else {

            coloringView.setEnabled(true);


            paletteLayout.show();
            paletteLayout.moveUp();

            btnHint.show();
            btnHint.setActiveState(false);
            initCustomPalette();


        }
    }

    private void initCustomPalette() {
        // The adapter is built from the palette's own button models. false is passed, as in the
        // base class call.
        PaletteRVAdapterCustom paletteRVAdapterCustom = new PaletteRVAdapterCustom(palette.getPaletteButtonModels(false));

        paletteRVAdapterCustom.setAnimationClick(true);
        paletteRVAdapterCustom.setColoringChecker(false);
        paletteRVAdapterCustom.setProgressWheel(true);
        paletteRVAdapterCustom.setCheckerVisible(false);

        palette.setCustomAdapter(paletteRVAdapterCustom);
        palette.setPaletteListener(new PaletteListener() {
            @Override
            public void onButtonClick(int id, int requestCode) {
                // A normal tap passes the button id with silent false. A silent click passes the
                // request code with silent true.
                onColorButtonClick(id, false);
            }

            @Override
            public void onSilentButtonClick(int requestCode) {
                onColorButtonClick(requestCode, true);
            }
        });
    }

    protected void endGame() {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.WIN);

        // Runs the zoom action when the game ends.
        onZoomButtonClick();

        btnHint.hide();
        btnNoAds.setVisibility(View.INVISIBLE);

        offerLayout.offerCancel();

        coloringView.setEnabled(false);

        // The palette slides down first. When that animation ends, it is hidden and the share
        // panel slides up, and the image is laid out above the share panel.
        paletteLayout.setListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                paletteLayout.disable();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                paletteLayout.hide();

                shareLayout.show();
                shareLayout.setListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shareLayout.enable();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                shareLayout.moveUp();
                // The share panel is enabled right away and again when its animation ends, so its
                // buttons respond even before the slide finishes.
                shareLayout.enable();

                changePictureParamsForEnd(false);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        paletteLayout.moveDown();
        paletteLayout.disable();


        iconHomeProgress.setProgressColor(getResources().getColor(R.color.finalHomeProgressWheelColor));

    }

    /**
     * Bound from the layout. Resetting only happens after the user confirms in the dialog.
     */
    public void clean(View v) {

        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);

        DialogClean.showDialog(ColoringActivity.this, new DialogInterface() {
            @Override
            public void onPositiveClick() {
                Sound.getInstance(ColoringActivity.this).playSound(SoundType.CLICK);


                // Coloring state is reset only when the picture is loaded. The panel swap below
                // runs either way.
                if (coloring != null) {
                    coloringView.setEnabled(true);

                    btnHint.show();

                    resetColoring();
                    updColoringView();

                    // true rebuilds the image params so the image sits above the palette again.
                    changePictureParamsForEnd(true);
                }


                // Reverses endGame: the share panel slides down, and when it ends, the palette
                // slides up and is enabled.
                shareLayout.setListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        shareLayout.disable();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        shareLayout.hide();
                        shareLayout.disable();
                        paletteLayout.setListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                paletteLayout.enable();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        paletteLayout.show();
                        paletteLayout.moveUp();
                        paletteLayout.enable();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                shareLayout.moveDown();
                shareLayout.disable();


                if (iconHomeProgress != null) {
                    iconHomeProgress.setProgressColor(imageModelCustom.getMainColor());
                }

                btnHint.setActiveState(false);

                iconHomeProgress.setProgressColor(imageModelCustom.getMainColor());

                Toast.makeText(getApplicationContext(), getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNegativeClick() {

            }
        });

    }


    /**
     * Called from both onCreate and initConsumers when ads are on, so loadAd can run twice during
     * creation. After a no-ads purchase it hides the banner.
     */
    private void initAds() {
        AdView mAdView = findViewById(R.id.adView);

        if (MyApplication.getInstance().getShowAds()) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(MyApplication.getInstance().getAdRequest());
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }


    private void initRewarded() {
        if (MyApplication.getInstance().getShowAds()) {
            // Both rewarded types share mRewardedListener, which tells them apart by RewardedType.
            rewardedHint = RewardedFactory.getRewarded(this, mRewardedListener, RewardedType.HINT);
            rewardedOffer = RewardedFactory.getRewarded(this, mRewardedListener, RewardedType.OFFER);
        } else {
            // Without ads, the hint counter is disabled and no rewarded objects exist.
            btnHint.disableCounter();
        }
    }

    public void save(View v) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        save();
    }

    private void save() {
        ToolsManagerDefault tms = new ToolsManagerDefault(this);
        // ToolsManagerDefault may ask for storage permission. Its answer comes back through
        // onRequestPermissionsResult, which calls save again.
        tms.save(coloring.getBitmap());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // The save permission's request code is handled here; every other code goes to the
            // superclass. save runs whichever way the user answered, and the flag passed is true
            // unless the first result is granted.
            case ToolsManagerDefault.PERMISSION_REQUEST_CODE: {
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionWriteDenied(false);
                    save();

                } else {
                    FileUtil.setPermissionWriteDenied(true);
                    save();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void share(View v) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);

        Map<String, String> articleParams = new HashMap<>();
        // The share click is logged to Flurry with the picture name as picId.
        articleParams.put("picId", imageModel.getPicName());
        FlurryAgent.logEvent("Coloring_Share_Click", articleParams);


        // The message is the share comment followed by the app's store listing link, built from
        // the package name.
        String shareText = getString(R.string.share_comment) + " https://play.google.com/store/apps/details?id=" + getPackageName();


        shareImage(coloring.getBitmap(), getString(R.string.app_name), shareText);
    }

    private void shareImage(Bitmap bitmap, String name, String text) {

        try {
            // The image goes into an "images" folder in the cache, named after the app. Each share
            // overwrites the previous file.
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();

            try (FileOutputStream fOut = new FileOutputStream(file + "/" + name + ".png")) {
                // A false result from compress is turned into an IOException, so it reaches the
                // same failure toast as a write error.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut))
                    throw new IOException("share image not written");
            }

            File imagePath = new File(file, name + ".png");
            // The authority must match a FileProvider declared for the package plus
            // ".fileprovider", or this call throws.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imagePath);

            if (contentUri != null) {

                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content URI without any storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.share_failed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Applies the ad-free state. "premium_purchased" defaults to true, so the first call with no
     * stored key resets the hint consumable and stores false, and later calls skip the reset. The
     * no-ads button is then hidden, the counter disabled and saved, and the consume state checked.
     */
    private void consumersPurchase() {
        if (prefs.getBoolean("premium_purchased", true)) {
            btnHint.resetConsume();
            prefsEditor.putBoolean("premium_purchased", false);
            prefsEditor.apply();
        }

        btnNoAds.setVisibility(View.GONE);

        btnHint.disableCounter();
        saveCounters();

        checkConsume();
    }


    private void checkConsume() {
        // false is passed to checkForCallback, after a null check on the button.
        if (btnHint != null) btnHint.checkForCallback(false);
    }

    public void onBtnNoAdsClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);

        // The purchase dialog gets the billing processor. Completion arrives at
        // onProductPurchased.
        DialogPurchase.showDialog(ColoringActivity.this, billingProcessor);
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Only the no-ads product is handled. Turning ads off in MyApplication affects later
        // checks too, such as showInterstitial.
        if (productId.equals(getString(R.string.PURCHASE_NO_AD))) {

            MyApplication.getInstance().setShowAds(false);

            consumersPurchase();
            initAds();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onBillingInitialized() {
        // Owned purchases are loaded first. If that load fails, the no-ads button is shown so the
        // user can buy. If it succeeds and the product is owned, the screen switches to ad-free.
        boolean isRestored = billingProcessor.loadOwnedPurchasesFromGoogle();

        if (isRestored) {
            if (billingProcessor.isPurchased(getString(R.string.PURCHASE_NO_AD))) {

                MyApplication.getInstance().setShowAds(false);

                consumersPurchase();
                initAds();
            }
        } else {
            btnNoAds.setVisibility(View.VISIBLE);
        }
    }


    private void initBilling() {
        billingProcessor = new BillingProcessor(getApplicationContext(), getString(R.string.license_key), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first chance at the result. The base class only sees results the
        // billing library does not handle.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * One listener for both rewarded types. Each type changes only its own UI, though both refill
     * the same hint button.
     */
    private final RewardedListener mRewardedListener = new RewardedListenerAdapter() {
        @Override
        public void onRewardedVideoLoaded(RewardedType type) {
            // A loaded offer video marks the offer panel ready and restarts its show timer.
            switch (type) {
                case OFFER:
                    offerLayout.setRewardedAdReady(true);
                    offerLayout.startShowTimerAfterRewarded();
                    break;
            }
        }

        @Override
        public void onRewardedComplete(RewardedType type) {
            super.onRewardedComplete(type);

            switch (type) {
                case HINT:
                    btnHint.timerReset();
                    // A hint reward adds the button's recharge value. An offer reward adds the
                    // offer's badge value instead. Both reset the hint timer first.
                    btnHint.incCount(btnHint.getRewardedRechargeValue());
                    rewardedHint.showToast(palette, btnHint.getRewardedRechargeValue());
                    break;
                case OFFER:
                    btnHint.timerReset();
                    btnHint.incCount(offerLayout.getBadgeValue());

                    // After an offer reward, the panel is marked not ready and its show timer
                    // restarts, as it is after a cancel.
                    offerLayout.setRewardedAdReady(false);
                    offerLayout.startShowTimerAfterRewarded();

                    rewardedOffer.showToast(palette, offerLayout.getBadgeValue());
                    break;
            }

        }

        @Override
        public void showRewardedDialog(RewardedType type) {
            // Any open offer is closed before a rewarded dialog appears.
            offerLayout.offerCancel();
        }

        @Override
        public void showCanceledRewardedDialog(RewardedType type) {
            super.showCanceledRewardedDialog(type);
            switch (type) {
                case OFFER:
                    offerLayout.setRewardedAdReady(false);
                    offerLayout.startShowTimerAfterRewarded();
                    break;
            }


            // The canceled dialog is told which type was cancelled.
            DialogRewardedCanceled.createDialog().setRewardedType(type).show(ColoringActivity.this);
        }

        @Override
        public void showVideoNotReadyDialog(RewardedType type) {
            super.showVideoNotReadyDialog(type);
            DialogRewardedNotReady.createDialog().show(ColoringActivity.this);
        }
    };

    @Override
    protected int getFadeDuration() {
        // Fade duration supplied to the base class.
        return 100;
    }


}
