/*
 * Exercises the category screen with the bundled catalogue. As the assertions show, tab 1 holds
 * pic_1, pic_2 and pic_4, and tab 2 holds pic_3 (rewarded) and pic_4 (available). The tests cover
 * progress read from saved zone files, the tab of saved pictures, first-launch behaviour, opening
 * rewarded or purchase-gated pictures, the no-ads purchase, the top slider and its promo pages,
 * music, and the rate counter. The helpers find a tab's grid by the fragment's category argument,
 * reach views inside bound cells, and consume started intents one at a time.
 */
package com.obtanix.coloringbynumbersbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.braveren.coloringlib.progresswheel.ProgressView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedCore;
import com.obtanix.coloringbynumbersbible.toppager.TopPagerAdapter;
import com.popkovanton.infinitepagerlib.InfiniteViewPager;
import com.popkovanton.utils.music.MusicDefault;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CategoryScreenTest extends AppTestBase {

    /**
     * Matches fragments by their gCategory argument rather than by position, because the pager
     * keeps neighbouring pages alive and the fragment list has no fixed order. The 100 ms of
     * looper time lets the selected page's fragment create its view.
     */
    private static RecyclerView showTab(CategoryActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(tab);
        idle(100);
        String tag = app().getCategoryTabs().get(tab).getTitle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tag.equals(fragment.requireArguments().getString("gCategory")) && fragment.getView() != null)
                return fragment.getView().findViewById(R.id.rvSelection);
        }
        // No fragment with a view carries this tab's title, so the page was never created.
        throw new AssertionError("no page " + tag);
    }

    /**
     * The static helpers here cannot reach the inherited instance field app, so they go through
     * MyApplication's static accessor.
     */
    private static MyApplication app() {
        return MyApplication.getInstance();
    }

    /**
     * Works only for a position that is laid out, because findViewHolderForAdapterPosition returns
     * null for cells that are off screen.
     */
    private static View cell(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Reads the standard message view, where an AlertDialog built with setMessage shows its text.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The looper runs first, so a start posted by a click is recorded. getNextStartedActivity
     * removes the intent it returns, so each call yields the next start or null.
     */
    private Intent nextStarted(CategoryActivity activity) {
        idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes a zone file into the app's private files with one red colour group of total zones, of
     * which the first colored are marked done. For example, (2, 6) writes two zones marked true
     * and four marked false.
     */
    private void saveProgress(String zoneName, int colored, int total) throws Exception {
        StringBuilder xml = new StringBuilder("<color_groups><color_group color=\"#FF0000\">");
        // Appending the boolean writes the literal true or false that the colored attribute holds.
        for (int i = 0; i < total; i++) xml.append("<color_zone colored=\"").append(i < colored).append("\"/>");
        try (FileOutputStream out = app.openFileOutput(zoneName, Context.MODE_PRIVATE)) {
            out.write(xml.append("</color_group></color_groups>").toString().getBytes());
        }
    }

    @Test
    public void gridsShowEachTagsPicturesWithThumbnailProgressAndBadges() throws Exception {
        // pic_2 is 2 of 6 zones coloured, so its wheel should sweep 360 × 2 / 6 = 120 degrees.
        // pic_4 is 4 of 4, so it should show a check mark instead.
        saveProgress("zones_pic_2.xml", 2, 6);
        saveProgress("zones_pic_4.xml", 4, 4);
        CategoryActivity activity = startCategory();
        RecyclerView nature = showTab(activity, 1);
        assertEquals(3, nature.getAdapter().getItemCount());
        // Thumbnails load in the background, so the test waits until the first cell hides its
        // loading indicator before checking for a drawable.
        waitFor(() -> cell(nature, 0, R.id.loadingIndicator).getVisibility() == View.GONE);
        assertNotNull(((android.widget.ImageView) cell(nature, 0, R.id.imgCategoryItem)).getDrawable());

        // pic_1: no progress yet; pic_2: a wheel at 2 of 6; pic_4: done, a check mark
        assertEquals(View.GONE, cell(nature, 0, R.id.progressWheel).getVisibility());
        ProgressView wheel = (ProgressView) cell(nature, 1, R.id.progressWheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // The 0.01 tolerance allows for float rounding in the division 2/6.
        assertEquals(120f, wheel.getSweepAngle(), 0.01);
        assertEquals(View.GONE, cell(nature, 1, R.id.checkMark).getVisibility());
        assertEquals(View.VISIBLE, cell(nature, 2, R.id.checkMark).getVisibility());
        // the wheel's cell, recycled for the finished picture, shows only the check mark
        RecyclerView.ViewHolder recycled = nature.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) nature.getAdapter()).bindViewHolder(recycled, 2);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.progressWheel).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.checkMark).getVisibility());
        // the available-flagged pic_4 carries the bonus badge, the rewarded pic_3 the ad badge
        assertEquals(View.VISIBLE, cell(nature, 2, R.id.badge_bonus).getVisibility());
        // Badges that don't apply are INVISIBLE rather than GONE, so every cell keeps the same
        // layout.
        assertEquals(View.INVISIBLE, cell(nature, 0, R.id.badge_bonus).getVisibility());
        RecyclerView animals = showTab(activity, 2);
        assertEquals(2, animals.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(animals, 0, R.id.badge_ad).getVisibility());
        assertEquals(View.INVISIBLE, cell(animals, 1, R.id.badge_ad).getVisibility());
    }

    @Test
    public void myTabListsSavedPicturesNewestFirstAndRefreshesOnReturn() throws Exception {
        // The saved-pictures tab lists files named pic_N_m.png in the app's bitmaps directory, and
        // an empty file is enough to be counted.
        File bitmaps = app.getDir("bitmaps", Context.MODE_PRIVATE);
        assertTrue(new File(bitmaps, "pic_3_m.png").createNewFile());
        prefs.edit().putBoolean("first_launch", false).apply();
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class).setup();
        RecyclerView my = showTab(controller.get(), 0);
        assertEquals(1, my.getAdapter().getItemCount());

        // back from colouring picture 1, which saved its mini picture
        cell(my, 0, R.id.imgCategoryItem).performClick();
        // Pausing and stopping here stands in for leaving to the colouring screen; the file is
        // created while the activity is stopped, so only the return can pick it up.
        controller.pause().stop();
        File saved = new File(bitmaps, "pic_1_m.png");
        assertTrue(saved.createNewFile());
        // Gives pic_1 a modification time 5 seconds newer than pic_3's, so newest-first order puts
        // it at position 0.
        assertTrue(saved.setLastModified(new File(bitmaps, "pic_3_m.png").lastModified() + 5000));
        // Only the restart path runs here, with no new onCreate, so the updated list proves the
        // tab reloads when the user returns.
        controller.restart().start().resume();
        idle(100);
        assertEquals(2, my.getAdapter().getItemCount());
        cell(my, 0, R.id.imgCategoryItem).performClick();
        assertEquals("pic_1.png", app.getImageModel().getPicName());
    }

    @Test
    public void firstLaunchOpensTheFirstPictureOnce() {
        // No first_launch value has been stored yet, so the screen treats this start as the first
        // and opens the first picture itself.
        CategoryActivity first = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        Intent opened = nextStarted(first);
        assertEquals(ColoringActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pic_1.png", app.getImageModel().getPicName());
        // The first start must have stored that the first launch is over, because this second
        // start opens nothing.
        CategoryActivity second = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertNull(nextStarted(second));
    }

    @Test
    public void picturesOpenFreeDirectlyRewardedAfterTheVideoAndAvailableThroughThePurchase() throws Exception {
        CategoryActivity activity = startCategory();
        RecyclerView animals = showTab(activity, 2);
        // the rewarded pic_3 before its video has loaded
        cell(animals, 0, R.id.imgCategoryItem).performClick();
        // The click opens nothing and only shows a dialog while the rewarded video has not loaded.
        assertEquals(activity.getString(R.string.rewarded_not_ready), dialogText(ShadowDialog.getLatestDialog()));
        assertNull(nextStarted(activity));
        // 600 ms of looper time, not real time, is enough in this test for the rewarded video to
        // become ready.
        idle(600);
        cell(animals, 0, R.id.imgCategoryItem).performClick();
        Intent opened = nextStarted(activity);
        assertEquals(ColoringActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pic_3.png", app.getImageModel().getPicName());
        // a video closed before its reward
        ((RewardedCore) ReflectionHelpers.getField(activity, "mRewardedPictureOpen")).onRewardedVideoAdClosed();
        assertEquals(activity.getString(R.string.rewarded_canceled_picture), dialogText(ShadowDialog.getLatestDialog()));
        // the available-flagged pic_4 offers the no-ads purchase, which the absent store does not make
        cell(animals, 1, R.id.imgCategoryItem).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.purchase_message), dialogText(purchase));
        ((androidx.appcompat.app.AlertDialog) purchase).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the purchase button with no store connected neither opens the picture nor turns
        // ads off.
        assertNull(nextStarted(activity));
        assertTrue(app.getShowAds());
        // a free picture
        RecyclerView nature = showTab(activity, 1);
        // Position 1 of the nature tab is pic_2, a free picture, so the click selects it and
        // starts the colouring screen with no dialog.
        cell(nature, 1, R.id.imgCategoryItem).performClick();
        assertEquals("pic_2.png", app.getImageModel().getPicName());
        assertNotNull(nextStarted(activity));
    }

    @Test
    public void noAdsPurchaseHidesBannerPageAndBadgesAndOpensEveryPicture() throws Exception {
        CategoryActivity activity = startCategory();
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
        assertEquals("1", app.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa")); // no consent given
        InfiniteViewPager slider = activity.findViewById(R.id.infiniteSlider);
        // With ads on the slider has four pages: share, rate, privacy and no-ads, the order used
        // in topSliderPagesShareRateShowPolicyAndSell.
        assertEquals(4, slider.getAdapter().getCount());

        // the store's signature check refuses a purchase it cannot verify
        BillingProcessor store = ReflectionHelpers.getField(activity, "billingProcessor");
        // A TransactionDetails whose signature cannot be verified is refused, so a forged purchase
        // cannot turn ads off.
        assertFalse(store.isValidTransactionDetails(new TransactionDetails(new PurchaseInfo("{\"productId\":\"no_ads\",\"purchaseToken\":\"t\"}", "forged"))));
        // Only the no-ads product id changes anything; any other purchased id leaves ads on.
        activity.onProductPurchased("other_product", null);
        assertTrue(app.getShowAds());
        activity.onProductPurchased(activity.getString(R.string.PURCHASE_NO_AD), null);
        assertFalse(app.getShowAds());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // The no-ads page is dropped from the slider once the purchase is made, leaving three
        // pages.
        assertEquals(3, slider.getAdapter().getCount());
        // After the purchase the rewarded pic_3 and the available-flagged pic_4 both open
        // directly, with no video and no purchase dialog.
        activity.onImageClick(app.getImageModels().get(2), "animals");
        assertEquals("pic_3.png", app.getImageModel().getPicName());
        assertNotNull(nextStarted(activity));
        activity.onImageClick(app.getImageModels().get(3), "animals");
        assertEquals("pic_4.png", app.getImageModel().getPicName());
        assertNotNull(nextStarted(activity));
        // A screen built after the purchase shows neither the ad badge nor the bonus badge.
        RecyclerView animals = showTab(Robolectric.buildActivity(CategoryActivity.class).setup().get(), 2);
        assertEquals(View.INVISIBLE, cell(animals, 0, R.id.badge_ad).getVisibility());
        assertEquals(View.INVISIBLE, cell(animals, 1, R.id.badge_bonus).getVisibility());
    }

    @Test
    public void anOwnedPurchaseIsRestoredWhenBillingStarts() throws Exception {
        CategoryActivity activity = startCategory();
        // Swaps in a BillingProcessor subclass that reports a successful load of owned purchases,
        // answers listing requests with a fixed product, and reports only no_ads as purchased.
        // This lets the restore path run with no store present.
        ReflectionHelpers.setField(activity, "billingProcessor", new BillingProcessor(app, "", activity) {
            @Override
            public boolean loadOwnedPurchasesFromGoogle() {
                return true;
            }

            @Override
            public SkuDetails getPurchaseListingDetails(String productId) {
                try {
                    // Builds the listing from the JSON fields SkuDetails parses;
                    // price_amount_micros is the price in millionths, so 990000 is 0.99.
                    return new SkuDetails(new JSONObject().put("productId", productId).put("title", "No ads").put("description", "")
                            .put("type", "inapp").put("price_currency_code", "USD").put("price_amount_micros", 990000).put("price", "$0.99"));
                } catch (Exception e) {
                    // A JSONException here means the test itself is broken, so it is rethrown as a
                    // test failure.
                    throw new AssertionError(e);
                }
            }

            @Override
            public boolean isPurchased(String productId) {
                return productId.equals("no_ads");
            }
        });
        // Called directly, as the library would call it once connected. The activity's check of
        // owned purchases should then turn ads off and hide the banner.
        activity.onBillingInitialized();
        assertFalse(app.getShowAds());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void topSliderPagesShareRateShowPolicyAndSell() throws Exception {
        CategoryActivity activity = startCategory();
        InfiniteViewPager slider = activity.findViewById(R.id.infiniteSlider);
        int[] pages = {R.string.page_share, R.string.page_rate, R.string.page_privacy, R.string.page_no_ads};
        Intent[] started = new Intent[pages.length];
        Dialog[] dialogs = new Dialog[pages.length];
        // For each page, selects it, finds its fragment by text, clicks it, and records the intent
        // it started and the latest dialog. Only the entries that each page produces are asserted
        // below.
        for (int i = 0; i < pages.length; i++) {
            slider.setCurrentItem(i);
            idle(100);
            TextView page = findPage(activity, activity.getString(pages[i]));
            page.performClick();
            started[i] = nextStarted(activity);
            dialogs[i] = ShadowDialog.getLatestDialog();
        }
        // The share page starts a chooser that wraps the real ACTION_SEND intent under
        // EXTRA_INTENT.
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_body) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.rate_message), dialogText(dialogs[1]));
        ((androidx.appcompat.app.AlertDialog) dialogs[1]).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the rate dialog opens the app's store page on the web.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), nextStarted(activity).getDataString());
        assertEquals(activity.getString(R.string.pp_text), dialogText(dialogs[2]));
        assertEquals(activity.getString(R.string.purchase_message), dialogText(dialogs[3]));
    }

    /**
     * A slider page's root view is itself the TextView. contentEquals compares its text even when
     * that text is not a plain String.
     */
    private static TextView findPage(CategoryActivity activity, String text) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopPagerAdapter.PageFragment && text.contentEquals(((TextView) fragment.getView()).getText()))
                return (TextView) fragment.getView();
        }
        throw new AssertionError("no page " + text);
    }

    @Test
    public void promoPagesComeFromThePromoServerAndOpenTheMarket() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        byte[] list = Files.readAllBytes(Paths.get("stubs/promo-server/promo.json"));
        // Port 0 lets the system choose a free port; the real port is read back when the base URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo.json", exchange -> {
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        server.start();
        // The earlier value of promo.baseUrl is kept so the finally block can restore it, and
        // later tests see the property unchanged.
        String saved = System.getProperty("promo.baseUrl");
        try {
            // with no server (the build's default), the slider keeps its pages
            CategoryActivity activity = startCategory();
            InfiniteViewPager slider = activity.findViewById(R.id.infiniteSlider);
            // A real sleep followed by looper time gives any background fetch the chance to
            // finish; the page count must still be four.
            Thread.sleep(300);
            idle(100);
            assertEquals(4, slider.getAdapter().getCount());

            System.setProperty("promo.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            activity = startCategory();
            InfiniteViewPager promoSlider = activity.findViewById(R.id.infiniteSlider);
            // Once the base URL points at the local server, the promo list adds two pages, taking
            // four to six.
            waitFor(() -> promoSlider.getAdapter().getCount() == 6);
            promoSlider.setCurrentItem(4);
            idle(100);
            findPage(activity, "Coloring Animals").performClick();
            // A promo page opens the market entry of the package named in the list.
            assertEquals("market://details?id=com.example.coloring.animals", nextStarted(activity).getDataString());
        } finally {
            server.stop(0);
            if (saved == null) System.clearProperty("promo.baseUrl");
            else System.setProperty("promo.baseUrl", saved);
        }
    }

    @Test
    public void musicButtonTogglesAndKeepsTheChoiceAndLeavingPausesIt() {
        // Every source reports a 1000 ms duration and no preparation delay, so the shadow player
        // can prepare and play the bundled track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MusicDefault.getInstance(app).setMusicRes(R.raw.music); // as the splash does
        prefs.edit().putBoolean("first_launch", false).apply();
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class).setup();
        // The player is read from MusicDefault's private field, so its state can be checked
        // directly.
        MediaPlayer player = ReflectionHelpers.getField(MusicDefault.getInstance(app), "player");
        assertTrue(player.isPlaying());
        View button = controller.get().findViewById(R.id.buttonSound);
        // One click turns music off. It stops the player, stores music_enabled as false, and shows
        // the button's selected state; a second click reverses all three.
        button.performClick();
        assertFalse(player.isPlaying());
        assertFalse(prefs.getBoolean("music_enabled", true));
        assertTrue(button.isSelected());
        button.performClick();
        assertTrue(player.isPlaying());
        assertTrue(prefs.getBoolean("music_enabled", false));
        assertFalse(button.isSelected());
        // Pausing the screen stops the music without changing the stored choice.
        controller.pause();
        assertFalse(player.isPlaying());

        // a stored "off" wins over the player's state at the next start
        prefs.edit().putBoolean("music_enabled", false).apply();
        Robolectric.buildActivity(CategoryActivity.class).setup();
        assertFalse(MusicDefault.getInstance(app).isSoundEnable());
        assertFalse(player.isPlaying());
    }

    @Test
    public void rateMeMonitorCountsLaunches() {
        startCategory();
        startCategory();
        // AppRate counts launches in its own preferences file; each of the two starts adds one, so
        // the count is 2.
        assertEquals(2, app.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).getInt("android_rate_launch_times", 0));
    }
}
