/*
 * Drives the colouring screen of the first catalogue picture (and one glitter picture) under
 * Robolectric, and checks loading, filling zones, finishing, saving and reopening, zoom and pan,
 * clean-up, the bomb and wand tools, and the bitmap helpers. The static helpers turn picture
 * pixels into touch events on the TouchView, click palette entries by adapter position, and read
 * the activity's live bitmap through reflection. Each touch helper ends with idle so queued
 * main-looper work has run before anything is asserted. Sound checks read the tone list that
 * ShadowToneGenerator records.
 */
package com.obtanix.coloringbynumbersbible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.braveren.coloringlib.ColoringLib;
import com.braveren.coloringlib.TouchView;
import com.braveren.coloringlib.consume.ConsumeType;
import com.braveren.coloringlib.palette.SelectionPalette;
import com.braveren.coloringlib.progresswheel.ProgressView;
import com.obtanix.coloringbynumbersbible.model.ImageModelCustom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * Native graphics mode makes bitmaps real, so getPixel returns the colours the fills actually
 * drew.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringScreenTest extends AppTestBase {
    // pic_1: group 1 sky (20,20) and window (66,116); 2 wall (60,160); 3 roof (100,70); 4 door (100,160)
    private static final int[][] PIC_1_ZONES = {{20, 20}, {66, 116}, {60, 160}, {100, 70}, {100, 160}};
    /**
     * Maps each index of PIC_1_ZONES to a 0-based palette position, while the comment above
     * numbers groups from 1; for example, the wall at index 2 uses position 1, and sky and window
     * both use position 0.
     */
    private static final int[] PIC_1_GROUP_OF_ZONE = {0, 0, 1, 2, 3};

    /**
     * Down time and event time are both "now" and metaState is 0; the event is recycled after
     * dispatch so the pooled object is returned.
     */
    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A short tap on picture pixel (x, y).
     */
    static void tapPicture(ColoringActivity activity, int x, int y) {
        // The picture is treated as 200 px wide, so scale converts picture pixels to view pixels;
        // if it is drawn 400 px wide, scale is 2 and pixel (20,20) lands at pos plus (40,40).
        TouchView view = activity.findViewById(R.id.coloringView);
        PointF pos = view.getPos();
        float scale = view.getImageWidth() / 200f;
        // Down and up at the same point, with no move between them, make a tap rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, pos.x + x * scale, pos.y + y * scale);
        touch(view, MotionEvent.ACTION_UP, pos.x + x * scale, pos.y + y * scale);
        idle(300);
    }

    static void pickColor(ColoringActivity activity, int group) {
        // The group number is an adapter position, so the palette must already have laid out that
        // entry, or the view-holder lookup has nothing to click.
        SelectionPalette palette = activity.findViewById(R.id.selectionPalette);
        palette.findViewHolderForAdapterPosition(group).itemView.performClick();
        idle(300);
    }

    static int pixel(ColoringActivity activity, int x, int y) {
        // Reads the activity's private "coloring" object and samples its bitmap, giving an ARGB
        // int that can be compared with Color constants.
        return ((com.braveren.coloringlib.Coloring) ReflectionHelpers.getField(activity, "coloring")).getBitmap().getPixel(x, y);
    }

    /**
     * Picks each zone's group before tapping it, so group 0 is picked twice, for sky and window;
     * starting at 0 colours all five zones and finishes the picture.
     */
    static void colorAll(ColoringActivity activity, int fromZone) {
        for (int i = fromZone; i < PIC_1_ZONES.length; i++) {
            pickColor(activity, PIC_1_GROUP_OF_ZONE[i]);
            tapPicture(activity, PIC_1_ZONES[i][0], PIC_1_ZONES[i][1]);
        }
    }

    private static List<Integer> tones() {
        // Returns the type of every tone played so far, in play order.
        return ShadowToneGenerator.getPlayedTones().stream().map(tone -> tone.type()).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void pictureLoadsBehindAProgressBarIntoAPaletteOfItsColours() throws Exception {
        ColoringActivity activity = startColoring(0);
        assertEquals(9, ((ProgressBar) activity.findViewById(R.id.loadingProgress)).getMax());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBack).getVisibility());
        SelectionPalette palette = activity.findViewById(R.id.selectionPalette);
        assertEquals(View.VISIBLE, palette.getVisibility());
        // Four entries, one for each distinct value in PIC_1_GROUP_OF_ZONE.
        assertEquals(4, palette.getAdapter().getItemCount());
        // outline kept, zones empty
        assertEquals(Color.BLACK, pixel(activity, 1, 1));
        assertEquals(Color.WHITE, pixel(activity, 20, 20));
    }

    @Test
    public void aMissingPictureEndsOnTheFailureImage() throws Exception {
        // A model whose picture, coloured picture and zone file names point to files that do not
        // exist.
        ImageModelCustom missing = new ImageModelCustom();
        missing.setPicName("pic_missing.png");
        missing.setPic_colName("pic_missing_col.png");
        missing.setZoneName("zones_pic_missing.xml");
        app.setImageModel(missing);
        ColoringActivity activity = Robolectric.buildActivity(ColoringActivity.class).setup().get();
        // Waits for both the failure image and the model's online flag.
        waitFor(() -> activity.findViewById(R.id.loadingBackImage).getVisibility() == View.VISIBLE && missing.isOnline());
        // The sleep gives background work time to finish, and idle then runs anything it posted,
        // so the asserts see the final state rather than a passing one.
        Thread.sleep(200);
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBackImage).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingProgress).getVisibility());
        assertFalse(activity.isLoadComplete());
        // a load with no listener set ends on the failure image too
        ReflectionHelpers.setField(activity, "listener", null);
        // Hidden first, so the second load has to show the failure image again for the assert to
        // mean anything.
        activity.findViewById(R.id.loadingBackImage).setVisibility(View.INVISIBLE);
        // InitGameAsync is an inner class of ColoringLib, so it is created with this activity as
        // its outer instance.
        ColoringLib.InitGameAsync load = activity.new InitGameAsync(app, activity);
        load.execute();
        waitFor(() -> load.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBackImage).getVisibility());
    }

    @Test
    public void closingTheScreenWhileItLoadsCancelsTheLoad() {
        app.setImageModel(app.getImageModels().get(0));
        ActivityController<ColoringActivity> controller = Robolectric.buildActivity(ColoringActivity.class).setup();
        // The running load is taken from the private field before destroy, because it is then
        // checked from outside.
        AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(controller.get(), "initGameAsync");
        controller.pause().stop().destroy();
        assertTrue(load.isCancelled());
    }

    @Test
    public void aPickedColourFillsOnlyItsZonesAndAFinishedColourIsDisabledWithASound() throws Exception {
        ColoringActivity activity = startColoring(0);
        View hint = activity.findViewById(R.id.btnHint);
        // The hint button stays half transparent until a colour is picked.
        assertEquals(0.5f, hint.getAlpha(), 0.01);
        pickColor(activity, 0);
        assertEquals(1f, hint.getAlpha(), 0.01);
        assertNotEquals(Color.WHITE, pixel(activity, 20, 20)); // highlighted
        tapPicture(activity, 60, 160); // the wall is another colour
        // Stays white because the picked colour belongs only to sky and window.
        assertEquals(Color.WHITE, pixel(activity, 60, 160));
        tapPicture(activity, 20, 20);
        assertEquals(Color.parseColor("#7EC8F0"), pixel(activity, 20, 20));
        // Group 0 has two zones, so the acknowledgement tone waits until the window, its second
        // zone, is filled.
        assertFalse(tones().contains(ToneGenerator.TONE_PROP_ACK));
        tapPicture(activity, 66, 116);
        assertTrue(tones().contains(ToneGenerator.TONE_PROP_ACK));
        // the next colour is picked by itself; the finished one cannot be picked again
        SelectionPalette palette = activity.findViewById(R.id.selectionPalette);
        // Group 1's colour, which is also the wall colour checked after reopening.
        assertEquals(Color.parseColor("#F7D33C"), palette.getCurrColor());
        // Clicking the finished entry leaves the current colour unchanged.
        palette.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.parseColor("#F7D33C"), palette.getCurrColor());
        ProgressView home = activity.findViewById(R.id.iconHomeProgress);
        // One of four groups finished: 360 / 4 = 90 degrees.
        assertEquals(90f, home.getSweepAngle(), 0.01);
    }

    @Test
    public void theLastZoneSwapsThePaletteForTheShareBarAndAFinishedPictureReopensSo() throws Exception {
        // The controller is kept so the screen can be destroyed before it is reopened.
        ActivityController<ColoringActivity> controller = openColoring(0);
        ColoringActivity activity = controller.get();
        colorAll(activity, 0);
        // Gives the completion steps two seconds of looper time before the result is checked.
        idle(2000);
        // The completion tone, distinct from the per-colour acknowledgement.
        assertTrue(tones().contains(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectionPalette).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareContainer).getVisibility());
        // The finished picture no longer takes touches.
        assertFalse(activity.findViewById(R.id.coloringView).isEnabled());

        controller.pause().stop().destroy();
        // A finished picture opens straight into the share state.
        ColoringActivity reopened = startColoring(0);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.shareContainer).getVisibility());
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.selectionPalette).getVisibility());
    }

    @Test
    public void progressIsSavedOnPauseAndRestoredOnReopening() throws Exception {
        ActivityController<ColoringActivity> controller = openColoring(0);
        // The wall is group 1's only zone, so this finishes that group.
        pickColor(controller.get(), 1);
        tapPicture(controller.get(), 60, 160);
        // Pause alone is enough to write both the coloured bitmap and the zone file.
        controller.pause();
        // getDir names a private app directory, the same one the launch test seeds with saved
        // bitmaps.
        assertTrue(new File(app.getDir("bitmaps", Context.MODE_PRIVATE), "pic_1_m.png").exists());
        assertTrue(new File(app.getFilesDir(), "zones_pic_1.xml").exists());

        // Reopening goes through the saved files, with the first screen never destroyed.
        ColoringActivity reopened = startColoring(0);
        assertEquals(Color.parseColor("#F7D33C"), pixel(reopened, 60, 160));
        assertEquals(Color.WHITE, pixel(reopened, 20, 20));
        ProgressView home = reopened.findViewById(R.id.iconHomeProgress);
        // Again one of four groups done, giving 90 degrees.
        assertEquals(90f, home.getSweepAngle(), 0.01);
    }

    /**
     * Builds a two-pointer event at y = 200, spread symmetrically around x = 160; unlike touch,
     * this event is not recycled.
     */
    private static void pinch(View view, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers; the remaining arguments set meta and button state to 0, precisions to 1,
        // and device, edge flags, source and flags to 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aPinchZoomsInTheZoomButtonZoomsOutAndADragPans() throws Exception {
        ColoringActivity activity = startColoring(0);
        TouchView view = activity.findViewById(R.id.coloringView);
        View zoomButton = activity.findViewById(R.id.btnZoom);
        // The zoom button is hidden while the picture is at zoom 1.
        assertEquals(View.INVISIBLE, zoomButton.getVisibility());
        // 110 is 160 - 50, the same spot as pointer 0 at the first pinch spread.
        touch(view, MotionEvent.ACTION_DOWN, 110, 200);
        // The pointer index is shifted into the action, marking pointer 1 as the finger that went
        // down.
        pinch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        // The finger gap grows from 100 to 300 px, a ratio of 3, so the assert only asks for more
        // than 1.5.
        for (int spread = 60; spread <= 150; spread += 10) pinch(view, MotionEvent.ACTION_MOVE, spread);
        pinch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150);
        // 10 is 160 - 150, where pointer 0 ended the pinch.
        touch(view, MotionEvent.ACTION_UP, 10, 200);
        assertTrue(view.getCurrentZoom() > 1.5f);
        assertEquals(View.VISIBLE, zoomButton.getVisibility());
        float x = view.getPos().x;
        // A 30 px one-finger drag while zoomed must move the picture by exactly 30 px.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 130, 100);
        touch(view, MotionEvent.ACTION_UP, 130, 100);
        assertEquals(x + 30, view.getPos().x, 0.01);
        // Only a down is sent to the zoom button; the second of idle lets the zoom-out settle back
        // to 1.
        touch(zoomButton, MotionEvent.ACTION_DOWN, 5, 5);
        idle(1000);
        assertEquals(1f, view.getCurrentZoom(), 0.001);
        assertEquals(View.INVISIBLE, zoomButton.getVisibility());
    }

    /**
     * Clicks clean, presses the dialog's positive button, then checks that the picture, the
     * palette, the share bar and touch are all reset.
     */
    private static void confirmClean(ColoringActivity activity) {
        activity.findViewById(R.id.cleanBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        assertEquals(Color.WHITE, pixel(activity, 20, 20));
        // The reset is also reported with a toast.
        assertEquals(activity.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectionPalette).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.shareContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.coloringView).isEnabled());
    }

    @Test
    public void cleanAsksThenEmptiesThePictureAndBringsThePaletteBack() throws Exception {
        ActivityController<ColoringActivity> controller = openColoring(0);
        ColoringActivity activity = controller.get();
        colorAll(activity, 0);
        idle(2000);
        activity.findViewById(R.id.cleanBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button leaves the coloured picture as it was.
        assertNotEquals(Color.WHITE, pixel(activity, 20, 20));
        confirmClean(activity);

        // a finished picture opened again keeps the library's palette, which works after the clean too
        colorAll(activity, 0);
        idle(2000);
        controller.pause().stop().destroy();
        ColoringActivity reopened = startColoring(0);
        confirmClean(reopened);
        // All four palette entries are laid out again after cleaning a reopened finished picture.
        assertEquals(4, ((SelectionPalette) reopened.findViewById(R.id.selectionPalette)).getChildCount());
        pickColor(reopened, 1);
        tapPicture(reopened, 60, 160);
        assertEquals(Color.parseColor("#F7D33C"), pixel(reopened, 60, 160));
    }

    @Test
    public void bombColoursAroundTheTapAndTheWandAWholeColour() throws Exception {
        ColoringActivity activity = startColoring(0);
        SelectionPalette palette = activity.findViewById(R.id.selectionPalette);
        // Arms the bomb; the later tap uses it instead of the palette colour.
        activity.onConsumeClick(ConsumeType.BOMB, false, 0);
        // The bomb fills zones around the tap, each in its own group's colour, not just the picked
        // one.
        tapPicture(activity, 20, 20);
        assertEquals(Color.parseColor("#7EC8F0"), pixel(activity, 66, 116)); // the window, 92 px away
        assertEquals(Color.WHITE, pixel(activity, 100, 160)); // the door, 127 px away
        // The roof is group 2's only zone, so the bomb's fill finishes that group and disables its
        // entry.
        assertFalse(palette.getPaletteButtonModels(false).get(2).isEnabled());
        assertEquals(1, palette.getPaletteButtonModels(true).size());
        tapPicture(activity, 100, 160); // one bomb a time
        assertEquals(Color.WHITE, pixel(activity, 100, 160));

        // The wand fills every zone of the tapped zone's colour; the door is group 3's only zone.
        activity.onConsumeClick(ConsumeType.MAGIC_WAND, false, 0);
        tapPicture(activity, 100, 160);
        assertEquals(Color.parseColor("#8B5A2B"), pixel(activity, 100, 160));
        idle(2000);
        // After the wand, the picture counts as finished and the share bar appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareContainer).getVisibility());
    }

    @Test
    public void aColouredGlitterZoneGetsItsStar() throws Exception {
        // Picture index 1, whose zone under (100,100) carries a glitter star.
        ColoringActivity activity = startColoring(1);
        pickColor(activity, 2);
        tapPicture(activity, 100, 100);
        assertEquals(Color.parseColor("#FFF8DC"), pixel(activity, 100, 100)); // star_5, over zone 5
        // Off the star, the same zone shows its plain group colour.
        assertEquals(Color.parseColor("#F7D33C"), pixel(activity, 100, 75));
    }

    @Test
    public void pictureHelpersResizeMeasureConvertAndSave() throws Exception {
        ColoringActivity activity = startColoring(0);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The divisor 2 halves each side: 200x100 becomes 100x50.
        Bitmap half = activity.createResizedBtm(bitmap, 2);
        assertEquals(100, half.getWidth());
        assertEquals(50, half.getHeight());
        // Fits the longest side to 50 and keeps the 2:1 aspect, giving 50x25.
        Bitmap fitted = ColoringLib.scaleDownBtm(bitmap, 50, false);
        assertEquals(50, fitted.getWidth());
        assertEquals(25, fitted.getHeight());
        // A 3-4-5 right triangle, so the distance is 5.
        assertEquals(5.0, ColoringLib.getDist(0, 0, 3, 4), 1e-9);
        // Pure blue is hue 240, full saturation and full value.
        assertArrayEquals(new float[]{240, 1, 1}, ColoringLib.RGBToHSV(Color.BLUE), 1e-6f);
        // Both savers write into the private directory getDir gives for "exports".
        activity.saveImagePNG(bitmap, "exports", "a.png");
        activity.saveImageJPG(bitmap, "exports", "b.jpg");
        File exports = activity.getDir("exports", Context.MODE_PRIVATE);
        byte[] png = java.nio.file.Files.readAllBytes(new File(exports, "a.png").toPath());
        // Decoding the PNG back gives the full 200 px width, so it was saved unscaled.
        assertEquals(200, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        byte[] jpg = java.nio.file.Files.readAllBytes(new File(exports, "b.jpg").toPath());
        assertEquals((byte) 0xFF, jpg[0]); // a JPEG's start-of-image marker
        assertEquals((byte) 0xD8, jpg[1]);
    }
}
