/*
 * Runs the main category screen: a promo slider on top, a tabbed pager of image categories below,
 * and the banner, billing, rewarded-video and sound controls around them. onCreate builds the
 * pagers, tabs and billing; onStart refreshes the pager, starts ad consent, runs the first-launch
 * shortcut and creates the rewarded helper; onResume requests promo data and syncs the sound
 * button. Image clicks go through onImageClick, which opens ColoringActivity at once or puts a
 * rewarded video or the purchase dialog in front of it. The showAds flag in MyApplication, changed
 * by the billing callbacks, decides both the banner and that gating.
 */
package com.obtanix.coloringbynumbersbible;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.example.promo.RetrofitCustom.NetworkService;
import com.example.promo.RetrofitCustom.Service;
import com.example.promo.model.PromoModel;
import com.example.promo.model.PromoModelCallback;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.braveren.coloringlib.model.ImageModel;
import com.obtanix.coloringbynumbersbible.category.CategoryImageListener;
import com.obtanix.coloringbynumbersbible.category.CategoryPagerAdapter;
import com.obtanix.coloringbynumbersbible.dialog.DialogPurchase;
import com.obtanix.coloringbynumbersbible.dialog.DialogRateLike;
import com.obtanix.coloringbynumbersbible.dialog.DialogRewardedCanceled;
import com.obtanix.coloringbynumbersbible.dialog.DialogRewardedNotReady;
import com.obtanix.coloringbynumbersbible.dialog.PPDialog;
import com.obtanix.coloringbynumbersbible.model.CategoryTab;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedCore;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedFactory;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedType;
import com.obtanix.coloringbynumbersbible.rewarded.listener.RewardedListener;
import com.obtanix.coloringbynumbersbible.rewarded.listener.RewardedListenerAdapter;
import com.obtanix.coloringbynumbersbible.sound.Sound;
import com.obtanix.coloringbynumbersbible.sound.SoundType;
import com.obtanix.coloringbynumbersbible.toppager.TopPagerAdapter;
import com.obtanix.coloringbynumbersbible.util.ConsentAd;
import com.popkovanton.infinitepagerlib.InfiniteViewPager;
import com.popkovanton.utils.music.MusicDefault;

import hotchemi.android.rate.AppRate;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class CategoryActivity extends AppCompatActivity implements CategoryImageListener, ConsentAd.ConsentCallback, BillingProcessor.IBillingHandler {
    private static final long DELAY_MS = 1000;
    private static final long PERIOD_MS = 3000;

    /**
     * Thresholds handed to AppRate in initRateMe: 3 days since install and 3 launches, with
     * monitor() counting each launch.
     */
    private static final int RATE_ME_LAUNCHES = 3;
    private static final int RATE_ME_DAYS = 3;

    private ViewPager viewPager;
    private InfiniteViewPager infiniteSlider;

    private Timer timer;
    /**
     * Image from the last onImageClick, kept so the rewarded listener can open that same image
     * once the video completes.
     */
    private ImageModel imageModel;
    private int currentPage;

    /**
     * When true, onPause leaves the music running; it is set true just before another screen of
     * this app starts, and initSoundOnOff resets it to false while sound is on, so leaving the app
     * any other way pauses the music.
     */
    private boolean continueMusic = true;
    private CategoryPagerAdapter pagerAdapter;
    private BillingProcessor billingProcessor;

    private TopPagerAdapter topPagerAdapter;
    private Service networkService;

    private ImageView buttonSound;

    /**
     * Rewarded-video helper for unlocking a picture; a new one is created on every onStart and the
     * reference is dropped in onDestroy.
     */
    private RewardedCore mRewardedPictureOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Clears the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        /*
            Инициализация
         */
        initRateMe();
        // Order matters: initTabs needs viewPager from initViewPager, and the top pager must exist
        // before initBilling, because an owned ad-free purchase leads to initAds, whose consent
        // callback touches topPagerAdapter and infiniteSlider.
        initTopPager();
        initViewPager();
        initTabs();
        initBilling();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the category pages each time the screen comes back to the foreground; the tabs
        // were set up to follow the adapter, so they refresh too.
        pagerAdapter.notifyDataSetChanged();

        /*
            Инициализация рекламы
         */
        initAds();

        /*
            Исправление музыки при запуске приложения
         */
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Acts only when the saved choice is off while the player reports sound on; the reverse
        // mismatch is left as it is.
        if (
                !preferences.getBoolean("music_enabled", true)
                        &&
                MusicDefault.getInstance(getApplicationContext()).isSoundEnable()
        ) {
            MusicDefault.getInstance(getApplicationContext()).setSoundEnable();
        }

        /*
            Открытие изображения при первом запуске
         */
        if (preferences.getBoolean("first_launch", true)) {
            // The flag is cleared before the image opens, so the shortcut runs only on the first
            // onStart after the preferences were created.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_launch", false);
            editor.apply();

            // Takes the first element of the list stored by the splash screen, so that list must
            // be set and non-empty here; the event is logged with the ALL_ prefix, e.g. ALL_
            // followed by the picture name.
            ImageModelCustom imageModel = MyApplication.getInstance().getImageModels().get(0);

            Map<String, String> params = new HashMap<>();
            params.put("category_picId",  "ALL_" + imageModel.getPicName());
            FlurryAgent.logEvent("Category_Image_Click", params);

            // Keeps the music playing through onPause while ColoringActivity comes up.
            continueMusic = true;
            startColoringActivity(imageModel);
        }
        // Replaces the previous helper each onStart, always bound to the shared mRewardedListener
        // below.
        initRewarded();
    }

    /**
     * Sends a fresh promo request on each onResume; only success has an effect, through promoInit,
     * which fills the slider and drops the service reference. A failure is ignored and the slider
     * stays as it was.
     */
    private void topPagerNetworkCheck() {
        networkService = new NetworkService();
        networkService.initRetrofit(
                this,
                "http://promo.example/app/",
                new PromoModelCallback() {
                    @Override
                    public void loadPromoFailed(String throwable) {
                    }

                    @Override
                    public void getPromoModels(PromoModel promoModel) {
                        promoInit();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        topPagerNetworkCheck();
        // Looked up here, before initSoundOnOff dereferences it; onSoundClick also relies on it
        // having been set by this step.
        buttonSound = findViewById(R.id.buttonSound);
        initSoundOnOff();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Music stops only when no in-app navigation marked it to continue.
        if (!continueMusic) {
            MusicDefault.getInstance(getApplicationContext()).pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        rewardedRelease();

        super.onDestroy();
    }

    /*
        Звук
     */
    public void onSoundClick(View v) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        // The preference is written from the player's resulting state rather than from a local
        // toggle, so the saved value matches what MusicDefault reports after the click.
        MusicDefault.getInstance(getApplicationContext()).setSoundEnable();

        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("music_enabled", MusicDefault.getInstance(getApplicationContext()).isSoundEnable());
        editor.apply();

        initSoundOnOff();
    }

    /**
     * Shows the button as selected when sound is off. With sound on it sets continueMusic to false
     * and calls the player's initSoundOnOff; with sound off it pauses only if no navigation is
     * pending.
     */
    private void initSoundOnOff() {
        boolean selected = !MusicDefault.getInstance(getApplicationContext()).isSoundEnable();
        buttonSound.setSelected(selected);

        if (MusicDefault.getInstance(getApplicationContext()).isSoundEnable()) {
            continueMusic = false;
            MusicDefault.getInstance(getApplicationContext()).initSoundOnOff();
        } else {
            if (!continueMusic)
                MusicDefault.getInstance(getApplicationContext()).pause();
        }
    }

    /*
        Rate me
     */
    private void initRateMe() {
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    /*
        Инициализация рекламы
     */
    @Override
    public void onConsentInit() {
        // Called back by ConsentAd after initAds. With ads on, the banner is shown and loaded with
        // the request from MyApplication; otherwise it is hidden with INVISIBLE, which keeps its
        // layout space, and the top slider switches to its subscribed pages with the indicator
        // redrawn to match.
        if (MyApplication.getInstance().getShowAds()) {
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);

            adView.loadAd(MyApplication.getInstance().getAdRequest());
        } else {
            findViewById(R.id.adView).setVisibility(View.INVISIBLE);

            if (topPagerAdapter != null) {
                topPagerAdapter.subscribed();

                infiniteSlider.updateIndicator();
            }
        }
    }

    /**
     * Runs the consent flow anew; called from onStart and again after the ad-free product is
     * found, so onConsentInit can hide the banner.
     */
    private void initAds() {
        ConsentAd consentAd = new ConsentAd(this);
        consentAd.init(this);
    }

    /*
        Инициализация верхнего ViewPager'а
     */
    private void initTopPager() {
        infiniteSlider = findViewById(R.id.infiniteSlider);
        topPagerAdapter = new TopPagerAdapter(getSupportFragmentManager());
        infiniteSlider.setAdapter(topPagerAdapter);
    }

    /**
     * Called from the promo success callback: adds promo pages to the slider, redraws its
     * indicator, then clears networkService so the finished request is not kept.
     */
    private void promoInit() {
        if (topPagerAdapter != null) {
            topPagerAdapter.promoInit();

            infiniteSlider.updateIndicator();
        }
        networkService = null;
    }

    /*
        Кнопка покупки
     */
    public void onPurchaseClick(View view) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        DialogPurchase.showDialog(this, billingProcessor);
    }

    /*
        ViewPager и его вкладки
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
    }

    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.tabs);

        // The true flag makes the tabs rebuild whenever the adapter reports a change, such as the
        // notifyDataSetChanged in onStart.
        tabLayout.setupWithViewPager(viewPager, true);
    }

    /**
     * Builds one title colour per category tab, in tab order; returns null when the tab list was
     * never set and an empty array for an empty list. Example: three tabs give an array of their
     * three colours.
     */
    private int[] getColorsForTabs() {
        int[] result = null;

        if (MyApplication.getInstance().getCategoryTabs() != null) {
            int size = MyApplication.getInstance().getCategoryTabs().size();
            result = new int[size];

            for (int i = 0; i < size; i++) {
                CategoryTab tab = MyApplication.getInstance().getCategoryTabs().get(i);
                result[i] = tab.getTitleColor();
            }
        }

        return  result;
    }

    /*
        Кнопки изображений на ViewPager'е
     */
    @Override
    public void onImageClick(final ImageModel imageModel, String category) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);

        /*
            Отправка статистики во Flurry
         */
        Map<String, String> params = new HashMap<>();
        params.put("category_picId",  category + "_" + imageModel.getPicName());
        FlurryAgent.logEvent("Category_Image_Click", params);

        // Stored so onRewardedComplete can open this image later.
        this.imageModel = imageModel;

        // Checked in order: a rewarded image with ads on waits for a video; an image flagged
        // available with ads on opens the purchase dialog; everything else opens at once. After
        // the ad-free purchase showAds is false, so both first branches fail and every image opens
        // directly.
        if (imageModel.isRewarded() && MyApplication.getInstance().getShowAds()) {
            mRewardedPictureOpen.makeSomeStuffWithRewarded();
        } else if (imageModel.isAvailable() && MyApplication.getInstance().getShowAds()) {
            continueMusic = true;
            DialogPurchase.showDialog(this, billingProcessor);
        } else {
            continueMusic = true;
            startColoringActivity(imageModel);
        }
    }

    /**
     * The image travels through MyApplication rather than the intent, so it must be set before
     * startActivity.
     */
    private void startColoringActivity(final ImageModel imageModel) {
        Intent intent = new Intent(CategoryActivity.this, ColoringActivity.class);
        MyApplication.getInstance().setImageModel(imageModel);
        startActivity(intent);
    }

    /*
        Шаринг и рейтинг
     */
    @Override
    public void onShareClick() {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        share();
    }

    @Override
    public void onRateClick() {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        DialogRateLike.showDialog(this);
    }

    /*
        Кнопки промо
     */
    @Override
    public void onPromoClick(String url) {
        Sound.getInstance(getApplicationContext()).playSound(SoundType.CLICK);
        showMarket(url);
    }

    @Override
    public void onPPLinkClick() {
        PPDialog.showDialog(this);
    }

    /*
        Логика шаринга
     */
    private void share() {
        FlurryAgent.logEvent("Top_Pager_Category_Share_Click");

        String subject = getString(R.string.share_subject);
        // Body is the share text, a space, then the store details prefix followed by this app's
        // package name.
        String body = getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + getPackageName();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }

    /*
        Запуск Google Play
     */
    private void showMarket(String packageName) {
        // The string passed in, from onPromoClick, becomes the id value of a market details URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        startActivity(intent);
    }

    /*
        Покупки
     */
    private void initBilling() {
        // The license key from resources is used by the library to check purchases; its callbacks
        // come back to this activity.
        billingProcessor = new BillingProcessor(getApplicationContext(), getString(R.string.license_key), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the first look at every result; only results it does not claim reach super.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingInitialized() {
        // Ads are turned off only when owned purchases loaded, the ad-free product's listing
        // exists and it is owned; if any step fails, showAds keeps its value.
        if (billingProcessor.loadOwnedPurchasesFromGoogle() && billingProcessor.getPurchaseListingDetails(getString(R.string.PURCHASE_NO_AD)) != null) {
            if (billingProcessor.isPurchased(getString(R.string.PURCHASE_NO_AD))) {
                MyApplication.getInstance().setShowAds(false);
                initAds();
            }
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only the ad-free product changes state; the flag is flipped before initAds so
        // onConsentInit takes the no-ads branch.
        if (productId.equals(getString(R.string.PURCHASE_NO_AD))) {
            MyApplication.getInstance().setShowAds(false);
            initAds();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {
        //ничего не происходит
    }

    /*
        Инициализация Rewarded
     */
    private final RewardedListener mRewardedListener = new RewardedListenerAdapter() {
        @Override
        public void onRewardedComplete(RewardedType rewardedType) {
            super.onRewardedComplete(rewardedType);
            // After the video, opens the image stored by the last onImageClick.
            startColoringActivity(imageModel);
        }

        @Override
        public void showCanceledRewardedDialog(RewardedType rewardedType) {
            super.showCanceledRewardedDialog(rewardedType);
            // The canceled and not-ready cases only show dialogs; the stored image stays unopened
            // until it is clicked again.
            DialogRewardedCanceled.createDialog().setRewardedType(rewardedType).show(CategoryActivity.this);
        }

        @Override
        public void showVideoNotReadyDialog(RewardedType rewardedType) {
            super.showVideoNotReadyDialog(rewardedType);
            DialogRewardedNotReady.createDialog().show(CategoryActivity.this);
        }
    };

    /**
     * Drops the helper reference; nothing else is released here.
     */
    private void rewardedRelease() {
        if (mRewardedPictureOpen != null) {
            mRewardedPictureOpen = null;
        }
    }

    private void initRewarded() {
        mRewardedPictureOpen = RewardedFactory.getRewarded(this, mRewardedListener, RewardedType.PICTURE_OPEN);
    }
}
