/*
 * Exercises the buttons of the colouring screen. It covers hints, whose count shows on a badge and
 * is kept in the default shared preferences, the rewarded video that recharges hints and the offer
 * that adds two, sharing and saving the picture, the sound toggle, the interstitial shown on
 * leaving, and the no-ads purchase. Before hints are used, each test picks a palette entry through
 * ColoringScreenTest.pickColor, and some buttons are pressed with its touch helper instead of
 * performClick.
 */
package com.obtanix.coloringbynumbersbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braveren.coloringlib.TouchView;
import com.braveren.coloringlib.utils.FileUtil;
import com.braveren.coloringlib.utils.ToolsManagerDefault;
import com.obtanix.coloringbynumbersbible.consume.ConsumeLayoutCustom;
import com.obtanix.coloringbynumbersbible.rewarded.RewardedCore;
import com.obtanix.coloringbynumbersbible.util.InterstitialManager;
import com.popkovanton.utils.music.MusicDefault;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class ColoringButtonsTest extends AppTestBase {

    /**
     * The third child of the hint layout is the count badge. A hidden badge is reported as free,
     * the state expected once the no-ads purchase has been made.
     */
    private static String badge(ColoringActivity activity) {
        ConsumeLayoutCustom hint = activity.findViewById(R.id.btnHint);
        TextView badge = (TextView) hint.getChildAt(2);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "free";
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The hint count lives in the default preferences under hint_prefs_key, separate from the
     * package-named file in prefs.
     */
    private SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void hintsWaitForAColourZoomToAnEmptyZoneAndAreCountedAcrossVisits() throws Exception {
        ActivityController<ColoringActivity> controller = openColoring(0);
        ColoringActivity activity = controller.get();
        View hint = activity.findViewById(R.id.btnHint);
        // A first visit starts with three hints, and a click before any colour is picked spends
        // none of them.
        assertEquals("3", badge(activity));
        hint.performClick();
        assertEquals(activity.getString(R.string.choose_color), ShadowToast.getTextOfLatestToast());
        assertEquals("3", badge(activity));

        ColoringScreenTest.pickColor(activity, 2); // the roof
        hint.performClick();
        TouchView view = activity.findViewById(R.id.coloringView);
        // A hint zooms to 25 and centres the view on an empty zone of the chosen colour. The check
        // puts the point 100 of 200 across the image at the view's horizontal centre, to within
        // one pixel.
        assertEquals(25f, view.getCurrentZoom(), 0.001);
        assertEquals(view.getWidth() / 2f, view.getPos().x + 100 * view.getImageWidth() / 200, 1);
        assertEquals("2", badge(activity));
        assertEquals(activity.getString(R.string.hint_find_color), ShadowToast.getTextOfLatestToast());
        // zoomed in on the roof, the sky lies beyond the view's top left and is still found
        ColoringScreenTest.pickColor(activity, 0);
        hint.performClick();
        // The sky's zone is at 20 of 200 on both axes. It is centred even though it lay outside
        // the zoomed view, so the search covers the whole picture, not just the visible part.
        assertEquals(view.getWidth() / 2f, view.getPos().x + 20 * view.getImageWidth() / 200, 1);
        assertEquals(view.getHeight() / 2f, view.getPos().y + 20 * view.getImageHeight() / 200, 1);
        assertEquals("1", badge(activity));

        // Pausing writes the remaining count of 1, and a new visit to the screen reads it back.
        controller.pause();
        assertEquals(1, defaultPrefs().getInt(activity.getString(R.string.hint_prefs_key), 0));
        assertEquals("1", badge(startColoring(0)));
    }

    @Test
    public void withNoHintsLeftAVideoAddsTheRechargeValue() throws Exception {
        // With the count set to zero, a hint click plays the rewarded video instead of spending a
        // hint; its reward adds the recharge value of three.
        defaultPrefs().edit().putInt(app.getString(R.string.hint_prefs_key), 0).apply();
        ColoringActivity activity = startColoring(0);
        View hint = activity.findViewById(R.id.btnHint);
        ColoringScreenTest.pickColor(activity, 2);
        hint.performClick();
        idle(100);
        assertEquals("3", badge(activity));
        assertEquals("+3 hints", ShadowToast.getTextOfLatestToast());
        // The three new hints are spent one click each, bringing the badge to 0.
        for (int i = 0; i < 3; i++) hint.performClick();
        assertEquals("0", badge(activity));
        hint.performClick(); // the next video is still loading
        assertEquals(activity.getString(R.string.rewarded_not_ready), dialogText());
        // a video closed before its reward adds nothing
        ((RewardedCore) ReflectionHelpers.getField(activity, "rewardedHint")).onRewardedVideoAdClosed();
        assertEquals(activity.getString(R.string.rewarded_canceled_hints), dialogText());
        assertEquals("0", badge(activity));
    }

    @Test
    public void theOfferComesOnlyWithAVideoReadyAndItsVideoAddsTwoHints() throws Exception {
        // After a colour is picked and 5.1 seconds of looper time pass, the offer appears because
        // a video is ready. Touching it adds two hints, taking 3 to 5.
        ColoringActivity activity = startColoring(0);
        View offer = activity.findViewById(R.id.offerLayout);
        ColoringScreenTest.pickColor(activity, 1);
        idle(5100);
        assertEquals(View.VISIBLE, offer.getVisibility());
        ColoringScreenTest.touch(offer.findViewById(R.id.rootLayout), MotionEvent.ACTION_DOWN, 5, 5);
        idle(100);
        assertEquals("5", badge(activity));

        // With ads off there is no video, so even 25 seconds of looper time leave the offer
        // hidden.
        app.setShowAds(false);
        ColoringActivity noAds = startColoring(1);
        ColoringScreenTest.pickColor(noAds, 1);
        idle(25000);
        assertEquals(View.INVISIBLE, noAds.findViewById(R.id.offerLayout).getVisibility());
    }

    @Test
    public void sharePutsThePictureInTheCacheAndOffersItThroughTheFileProvider() throws Exception {
        ColoringActivity activity = startColoring(0);
        activity.findViewById(R.id.shareBtn).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent. Its stream is a FileProvider
        // content URI, with the space in the file name encoded as %20, and it grants read
        // permission for that URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.obtanix.coloringbynumbersbible.fileprovider/images/Color%20by%20Number.png", picture.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI is only usable because the picture was really written under images in the cache
        // directory.
        assertTrue(new File(activity.getCacheDir(), "images/Color by Number.png").length() > 0);
    }

    @Test
    public void saveWritesAPngAmongTheDevicesPictures() throws Exception {
        ColoringActivity activity = startColoring(0);
        activity.findViewById(R.id.saveBtn).performClick();
        // Saving inserts exactly one PNG row through the content resolver and confirms it with a
        // toast.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals("image/png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved"));
        // the answer to the storage request saves too
        activity.onRequestPermissionsResult(ToolsManagerDefault.PERMISSION_REQUEST_CODE, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals(Boolean.TRUE, FileUtil.getPermissionWriteDenied());
    }

    @Test
    public void soundButtonTogglesAndHomeAndBackShowTheInterstitial() throws Exception {
        // The interstitial manager has to exist before the screen starts, as it would after the
        // splash.
        InterstitialManager.getInstance(app); // as the splash does
        ColoringActivity activity = startColoring(0);
        // The touch helper sends ACTION_DOWN, and the 500 ms of looper time lets the button act.
        // Sound then turns off, the icon shows as selected, and music_enabled is stored as false.
        ColoringScreenTest.touch(activity.findViewById(R.id.btnSound), MotionEvent.ACTION_DOWN, 5, 5);
        idle(500);
        assertFalse(MusicDefault.getInstance(app).isSoundEnable());
        assertTrue(activity.findViewById(R.id.icon_sound).isSelected());
        assertFalse(prefs.getBoolean("music_enabled", true));

        ColoringScreenTest.touch(activity.findViewById(R.id.btnHome), MotionEvent.ACTION_DOWN, 5, 5);
        idle(500);
        assertTrue(activity.isFinishing());
        // Each exit, whether through home or back, adds one log line under the InterstitialAd tag,
        // so the log count goes from 1 to 2.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        ColoringActivity second = startColoring(0);
        second.onBackPressed();
        idle(100);
        assertTrue(second.isFinishing());
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void noAdsButtonSellsAndThePurchaseTakesBannerAndButtonAwayAndFreesHints() throws Exception {
        ColoringActivity activity = startColoring(0);
        ColoringScreenTest.touch(activity.findViewById(R.id.btnNoAds), MotionEvent.ACTION_DOWN, 5, 5);
        idle(500);
        // The no-ads button opens the purchase dialog, and the negative button dismisses it
        // without buying.
        assertEquals(activity.getString(R.string.purchase_message), dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The purchase hides the banner and the button with GONE and hides the hint badge, yet a
        // hint still zooms to the chosen colour.
        activity.onProductPurchased(activity.getString(R.string.PURCHASE_NO_AD), null);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnNoAds).getVisibility());
        assertEquals("free", badge(activity));
        ColoringScreenTest.pickColor(activity, 2);
        activity.findViewById(R.id.btnHint).performClick();
        assertEquals(25f, ((TouchView) activity.findViewById(R.id.coloringView)).getCurrentZoom(), 0.001);
        // A colouring screen opened after the purchase creates no rewarded-hint video at all.
        assertNull(ReflectionHelpers.getField(startColoring(1), "rewardedHint"));
    }
}
