/*
 * An abstract activity base for a color-by-number screen. A background task loads a line picture,
 * a color map, an optional texture and zone XML, builds a Coloring model from them, and then wires
 * the palette and the touch view to it on the UI thread. Taps are mapped to bitmap pixels and
 * handled in one of three modes held in currColorMode: palette color, bomb or wand. Every visible
 * change first copies the bitmap, lets Coloring change the live one, then crossfades from the copy
 * to it. The coloring, coloringView, palette and currColorMode fields are shared by all of these
 * paths.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braveren.coloringlib.consume.CallbackToConsume;
import com.braveren.coloringlib.consume.ConsumeType;
import com.braveren.coloringlib.model.ColorGroup;
import com.braveren.coloringlib.model.ColorZone;
import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.observers.ColoringListener;
import com.braveren.coloringlib.observers.LoadingPictureObserver;
import com.braveren.coloringlib.palette.ColorButtonModel;
import com.braveren.coloringlib.palette.PaletteListener;
import com.braveren.coloringlib.palette.SelectionPalette;
import com.braveren.coloringlib.utils.DefaultBitmapDecoder;
import com.braveren.coloringlib.utils.XMLMonk;
import com.braveren.coloringlib.utils.XMLMonk.ItemNode;
import com.braveren.coloringlib.utils.XMLMonk.ItemNodeAtribute;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ColoringLib extends AppCompatActivity {
    /**
     * Only read through getMaxZoom, like the other constants through their getters, so a subclass
     * can override the getter instead of this value.
     */
    private static final float MAX_ZOOM = 25F;
    /**
     * Divisor for thumbnail size: 2 halves each side of the saved miniature.
     */
    private static final float MINI_RESIZE_RATIO = 2;
    /**
     * Radius in bitmap pixels passed to tryDropBomb, truncated to short.
     */
    private static final int BOMB_RADIUS = 100;
    /**
     * Screen-space tap radius: clickIn divides it by the current zoom, so at zoom 4 the search
     * radius is 28 / 4 = 7 bitmap pixels.
     */
    private static final int CLICK_RADIUS = 28;
    private static final int FADE_DURATION = 150;
    /**
     * Timeout passed to the zone XML download when the model is online.
     */
    private static final int XML_LOAD_TIMEOUT = 3000;
    /**
     * The star loop runs from 0 to this value inclusive, so six drawables, star_0 to star_5, are
     * loaded.
     */
    private static final byte STARS_COUNT = 5;

    /**
     * Prefix put directly before "pics/", "pics_col/" and the zone download, so it must end in
     * whatever separator those paths need.
     */
    public static String api;

    /**
     * Target folder for thumbnails; saveMiniBitmap replaces it with "online_bitmaps" for online
     * models, and that value stays for later calls.
     */
    private String directoryName = "bitmaps";
    /**
     * Prepended to the zone file name when looking for saved progress in private storage for
     * offline pictures.
     */
    private String xmlOfflinePrefix = "";
    /**
     * Handed to Coloring.setUseGlitter as the last step of loading.
     */
    public boolean loadWithGlitter=true;


    protected TouchView coloringView;
    protected Coloring coloring;
    protected SelectionPalette palette;
    protected Point displaySize;
    protected ImageModel imageModel;
    private CallbackToConsume consumeViewListener;
    /**
     * 0 means no mode; otherwise one of the three codes below. Changed only through
     * switchColorModeOn, except for the bomb and wand toggles, which set it back to 0 directly.
     */
    private byte currColorMode = 0;
    private final static byte COLOR_MODE_CBN = 1, COLOR_MODE_BOMB = 2, COLOR_MODE_WAND = 3;
    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private float lastX;
    private long lastTime;
    protected ColoringListener listener;
    /**
     * When true, a missing zone XML makes the loader build zones from the color bitmap instead of
     * failing; it is also passed to addNumbers.
     */
    protected boolean buildingMode = false;

    /**
     * Set to true only by the last line of a successful initColoring; nothing here sets it back to
     * false.
     */
    private boolean loadComplete = false;
    /**
     * Set when the local PNGs are missing and a listener is present; the model is then flipped to
     * online so a caller can start the load again.
     */
    private boolean tryLoadFromOnline = false;
    /**
     * Sum of zone nodes, a fixed 5 and the picture's pixel count; left unchanged when no zone
     * nodes were read.
     */
    private int maxLoadingProgress =0;

    public void setConsumeViewListener(CallbackToConsume consumeViewListener) {
        this.consumeViewListener = consumeViewListener;
    }



    /**
     * Path and name are joined with no separator, so every caller passes a folder ending in "/".
     */
    private Bitmap loadBtmFromAssets(String path, String name) {
        return DefaultBitmapDecoder.loadBitmapImageFromAsset(this, path+name);
    }

    private Bitmap loadBtmFromOnline(String path, String name) {
        return DefaultBitmapDecoder.loadBitmapImageOnline(this, path+name);
    }

    /**
     * A press counts as a tap when the finger is lifted within 200 ms and has moved less than 100
     * px horizontally; vertical movement is not checked. Returning true claims the whole gesture
     * stream, so this listener sees the matching ACTION_UP.
     */
    private void initColoringViewListener() {
        coloringView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastTime = event.getEventTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        float currentX = event.getX();
                        float delta = Math.abs(lastX - currentX);
                        // short tap without noticeable horizontal movement
                        if (event.getEventTime() - lastTime < 200 && delta < 100) {
                            float touchX = event.getX();
                            float touchY = event.getY();
                            Point imagePoint = getPointByRelativeXY(
                                    touchX,
                                    touchY,
                                    coloringView.getPos(),
                                    coloringView.getImageWidth(),
                                    coloringView.getImageHeight());
                            // Bitmap coordinates are narrowed to short for Coloring, so they must
                            // fit in ±32767; a tap outside the image gives negative or too-large
                            // values.
                            short x = (short) imagePoint.x;
                            short y = (short) imagePoint.y;
                            // The mutable RGB_565 copy is taken before clickIn changes the live
                            // bitmap; it becomes the start frame of the crossfade.
                            Bitmap oldBitmap = coloring.getBitmap().copy(Bitmap.Config.RGB_565, true);
                            clickIn(x, y,touchX,touchY);
                            updateImage(oldBitmap, coloring.getBitmap(), getFadeDuration());
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Call only once coloring is built; palette and coloringView are used without null checks. The
     * palette is tied to the model first, number labels are added next, and the view's change
     * listener is installed before the first updColoringView so later pans and zooms move the
     * labels too.
     */
    public void startColoring() {
        if (coloring == null)
            return;

        palette.initPalette(coloring, coloringView.getContext());
        palette.setPaletteListener(new PaletteListener() {
            @Override
            public void onButtonClick(int id, int count) {
                onColorButtonClick(id, false);
            }

            @Override
            public void onSilentButtonClick(int id) {
                onColorButtonClick(id, true);
            }
        });

        // The number labels go into the touch view's parent, which must be a RelativeLayout or
        // this cast throws ClassCastException.
        coloring.addNumbers(coloringView.getContext(), (RelativeLayout) coloringView.getParent(),buildingMode);
        coloringView.Start();
        coloringView.setMainListener(new TouchView.TouchViewListener() {
            @Override
            public void onChange() {
                updColoringView();
            }
        });

        updateImage();
        updColoringView();
        if (listener != null)
            listener.onColoringStart();
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    protected boolean isTryLoadFromOnline(){
        return tryLoadFromOnline;
    }

    /**
     * Overridable colors read once, by initColoring, when the Coloring model is built; overriding
     * them has no effect after loading.
     */
    protected int getEmptyColor() {
        return Color.parseColor("#ffffff");
    }

    protected int getHighlightColor() {
        return Color.parseColor("#BFCBD8");
    }

    protected int getHighlightBrightColor() {
        return Color.parseColor("#D8DDE6");
    }

    //region LISTENERS
    public void onZoomButtonClick() {
        // The static TouchView call and the listener callback run even when there is no view yet.
        TouchView.checkZoomTrue();
        if(listener!=null)
            listener.onZoomClick();
        if (coloringView == null) return;

        float fromZoom = coloringView.getCurrentZoom();
        float toZoom = coloringView.getMinZoom();

        // Exact float comparison: a view already at its minimum zoom is left as it is.
        if (fromZoom == toZoom) return;

        int x, y;
        x = coloringView.getWidth() / 2;
        y = coloringView.getHeight() / 2;
        // Zooms back out around the view's center, for example (540, 960) for a 1080×1920 view.
        coloringView.zoomTo(toZoom, x, y);
    }

    /**
     * Leaving bomb or wand mode first unselects those buttons; if CBN was already active,
     * switchColorModeOn returns early and colorSet simply replaces the chosen color. The hint
     * button is enabled because a color is now selected.
     */
    public void onColorButtonClick(int id, boolean isSilent) {
        switchColorModeOn(COLOR_MODE_CBN);
        if (listener != null)
            listener.onPaletteItemSelect(isSilent, id);

        Bitmap oldBitmap = coloring.getBitmap().copy(Bitmap.Config.RGB_565, true);
        coloring.colorSet(id);

        updateImage(oldBitmap, coloring.getBitmap(), getFadeDuration());
        if (consumeViewListener != null)
            consumeViewListener.setActiveState(ConsumeType.HINT, true);
    }

    /**
     * Routes a consumable button press to its handler; isUseConsume separates a paid use, which
     * needs a positive count, from a free one.
     */
    public void onConsumeClick(ConsumeType id, boolean isUseConsume, int count) {
        switch (id) {
            case HINT:
                onHintButtonClick(isUseConsume, count);
                break;
            case BOMB:
                onBombBtnClick(isUseConsume, count);
                break;
            case MAGIC_WAND:
                onWandBtnClick(isUseConsume, count);
                break;
        }
    }

    //endregion LISTENERS

    //region Consume buttons
    private void onHintButtonClick(boolean isUseConsume, int count) {
        // A negative x in the hint point means no hint is available.
        Point hintPoint = coloring.getHintPoint();
        if (!isUseConsume) {
            if (hintPoint.x < 0) return;

            coloringView.zoomTo(coloringView.getMaxZoom(),
                    hintPoint.x,
                    hintPoint.y);
            return;
        }

        // With a paid hint, a count of zero stops the call before the hint check, and the count is
        // decreased only when a hint point exists.
        if (count <= 0) return;
        if (hintPoint.x < 0) return;

        if (consumeViewListener != null)
            consumeViewListener.decCount(ConsumeType.HINT);
        coloringView.zoomTo(coloringView.getMaxZoom(),
                hintPoint.x,
                hintPoint.y);
    }

    /**
     * A free press always selects the bomb. A paid press toggles it: pressing again clears the
     * mode to 0 without calling switchColorModeOn. The count is not used up here; clickIn uses it
     * up only when a bomb colors something.
     */
    private void onBombBtnClick(boolean isUseConsume, int count) {
        if (!isUseConsume) {
            switchColorModeOn(COLOR_MODE_BOMB);
            if (consumeViewListener != null)
                consumeViewListener.setSelected(ConsumeType.BOMB);
            return;
        }

        if (count <= 0) return;

        switch (currColorMode) {
            case COLOR_MODE_BOMB:
                currColorMode = 0;
                if (consumeViewListener != null)
                    consumeViewListener.setUnselected(ConsumeType.BOMB);
                return;
            default:
                switchColorModeOn(COLOR_MODE_BOMB);
                if (consumeViewListener != null)
                    consumeViewListener.setSelected(ConsumeType.BOMB);
        }
    }

    /**
     * Same toggle rules as the bomb: a free press always selects, a paid press with a positive
     * count toggles, and the count is used up later in clickIn on a hit.
     */
    private void onWandBtnClick(boolean isUseConsume, int count) {
        if (!isUseConsume) {
            switchColorModeOn(COLOR_MODE_WAND);
            if (consumeViewListener != null)
                consumeViewListener.setSelected(ConsumeType.MAGIC_WAND);
            return;
        }

        if (count <= 0) return;

        switch (currColorMode) {
            case COLOR_MODE_WAND:
                currColorMode = 0;
                if (consumeViewListener != null)
                    consumeViewListener.setUnselected(ConsumeType.MAGIC_WAND);
                return;
            default:
                switchColorModeOn(COLOR_MODE_WAND);
                if (consumeViewListener != null)
                    consumeViewListener.setSelected(ConsumeType.MAGIC_WAND);
        }
    }

    /**
     * Clears the state of the mode being left, then stores the new one; asking for the active mode
     * does nothing.
     */
    private void switchColorModeOn(byte colorMode) {

        if (currColorMode == colorMode)
            return;

        // cases intentionally fall through to reset every mode after the current one
        switch (currColorMode) {
            // Leaving CBN drops the chosen color and palette button, turns the hint button off and
            // crossfades the removed highlight. It then falls through to unselect bomb and wand.
            // For example, going from CBN to BOMB runs all three cases before storing BOMB, and
            // onBombBtnClick then selects the bomb again.
            case COLOR_MODE_CBN: {
                Bitmap oldBitmap = coloring.getBitmap().copy(Bitmap.Config.RGB_565, true);
                coloring.colorDrop();
                palette.dropCurrButton();
                if (consumeViewListener != null)
                    consumeViewListener.setActiveState(ConsumeType.HINT, false);
                updateImage(oldBitmap, coloring.getBitmap(), getFadeDuration());
            }
            case COLOR_MODE_BOMB:
                if (consumeViewListener != null)
                    consumeViewListener.setUnselected(ConsumeType.BOMB);
            case COLOR_MODE_WAND:
                if (consumeViewListener != null)
                    consumeViewListener.setUnselected(ConsumeType.MAGIC_WAND);
            default:
                currColorMode = colorMode;
        }
    }
    //endregion Consume buttons

    //region VIEW
    protected void updColoringView() {
        if (coloringView == null) return;

        float IW = coloringView.getImageWidth();
        float IH = coloringView.getImageHeight();
        PointF CP = coloringView.getPos();
        float CZ = coloringView.getCurrentZoom();

        if (coloring != null) {
            coloring.updateNumbers(IW, IH, CP, CZ);
        }

        if (listener != null) {
            listener.buttonZoomVisibility(CZ > coloringView.getMinZoom());
        }
    }

    /**
     * Receives bitmap coordinates for the model and raw touch coordinates for hit effects. Only
     * bomb and wand use up a consumable, and only when they color something; after such a hit the
     * mode goes back to 0. CBN mode stays active after each fill.
     */
    private void clickIn(short tx, short ty, float touchX, float touchY) {
        if (coloring == null || palette == null) return;

        ArrayList<Short> colorZones;
        short colorZone;
        switch (currColorMode){
            case COLOR_MODE_BOMB:
                // Each returned id is then used as a palette id for progress, group completion and
                // button disabling; an empty list means nothing was hit.
                colorZones = coloring.tryDropBomb(tx,ty,(short)getBombRadius());
                if (colorZones.size()<=0) {
                    if (consumeViewListener != null)
                        consumeViewListener.onEmptyZoneClick(ConsumeType.BOMB);
                    break;
                }
                if (listener != null) {
                    listener.onZoneColored(ConsumeType.BOMB);
                    listener.hitPoint(ConsumeType.BOMB,touchX,touchY);
                }
                if (consumeViewListener != null)
                    consumeViewListener.decCount(ConsumeType.BOMB);

                // Switching to 0 from bomb mode unselects both the bomb and wand buttons.
                switchColorModeOn((byte) 0);

                // Updates each hit color's progress and disables its button once checkGroup
                // reports the group complete.
                for (short color: colorZones) {
                    palette.setCurrentProgressValue(color,coloring.getColoredZoneById(color));
                    if(coloring.checkGroup(color)){
                        palette.disableButton(color);
                        if(listener!=null){
                            listener.getCountOfColoredZoneGroups(coloring.getColoredGroup());
                        }
                    }
                }

                // After a bomb hit, onOneColorDisabled is sent whenever checkColorsEnd is false.
                if(listener!=null){
                    if (coloring.checkColorsEnd()) {
                        listener.onAllColorsDisabled();
                    }
                    else{
                        listener.onOneColorDisabled();
                    }
                }
                break;
            case COLOR_MODE_CBN:
                // Radius shrinks as zoom grows: at the maximum zoom of 25, 28 / 25 = 1.12
                // truncates to 1 pixel. A negative result means no zone was filled.
                colorZone = coloring.tryFillZone(tx,ty,(short)(getClickRadius()/coloringView.getCurrentZoom()));

                if (colorZone>=0 && listener != null){
                    listener.onZoneColored(ConsumeType.HINT);
                }

                // checkGroup is called for every result here, including a negative one; only a
                // completed group disables the current button and reports the group count.
                if (coloring.checkGroup(colorZone)){
                    palette.disableCurrentButton();
                    if(listener!=null){
                        if (coloring.checkColorsEnd()) {
                            listener.onAllColorsDisabled();
                        }
                        else{
                            listener.onOneColorDisabled();
                        }
                        listener.getCountOfColoredZoneGroups(coloring.getColoredGroup());
                    }
                }
                else if(colorZone>=0){
                    palette.setCurrentProgressValue(colorZone,coloring.getColoredZoneById(colorZone));
                }
                break;
            case COLOR_MODE_WAND:
                // A negative id means the wand hit nothing; in that case no count is used and the
                // mode stays on.
                colorZone = coloring.tryUseWand(tx,ty,(short)(getClickRadius()/coloringView.getCurrentZoom()));

                if (colorZone<0 ){
                    if (consumeViewListener != null)
                        consumeViewListener.onEmptyZoneClick(ConsumeType.MAGIC_WAND);
                    break;
                }
                if (listener != null) {
                    listener.onZoneColored(ConsumeType.MAGIC_WAND);
                    listener.hitPoint(ConsumeType.MAGIC_WAND,touchX,touchY);
                }

                if (consumeViewListener != null)
                    consumeViewListener.decCount(ConsumeType.MAGIC_WAND);
                switchColorModeOn((byte) 0);
                // The returned id's button is disabled with no checkGroup test.
                palette.disableButton(colorZone);

                if(listener!=null){
                    if (coloring.checkColorsEnd()) {
                        listener.onAllColorsDisabled();
                    }
                    else{
                        listener.onOneColorDisabled();
                    }
                }

                if(listener!=null){
                    listener.getCountOfColoredZoneGroups(coloring.getColoredGroup());
                }
                break;
        }

    }

    /**
     * Hides the highlight, resets the zones and rebuilds the palette before the snapshot. The copy
     * is taken before updateBitmap so the crossfade starts from the bitmap as it was before the
     * repaint.
     */
    public void resetColoring()
    {
        if (coloring == null) return;
        coloring.hideHighlight();
        coloring.resetZones();
        palette.resetPalette(coloring);

        Bitmap oldBitmap = coloring.getBitmap().copy(Bitmap.Config.RGB_565, true);
        coloring.updateBitmap();
        updateImage(oldBitmap, coloring.getBitmap(), getFadeDuration());

        if(listener!=null)
            listener.getCountOfColoredZoneGroups(coloring.getColoredGroup());
    }

    /**
     * Shows the live bitmap with no animation; used at start and on resume.
     */
    public void updateImage() {
        if (coloringView == null || coloring == null) return;

        coloringView.setImageBitmap(coloring.getBitmap());
    }

    /**
     * Both drawables use the activity resources for density. The new frame is the live Coloring
     * bitmap itself, not a copy, so the view keeps showing later changes to it. TransitionDrawable
     * fades from the first to the second over duration milliseconds.
     */
    public void updateImage(Bitmap oldBitmap, Bitmap newBitmap, int duration) {
        if (coloringView == null || coloring == null) return;

        BitmapDrawable oldDraw = new BitmapDrawable(getResources() ,oldBitmap);
        BitmapDrawable newDraw = new BitmapDrawable(getResources() ,newBitmap);
        Drawable[] drawableArray = new Drawable[]{oldDraw, newDraw};

        TransitionDrawable transiton = new TransitionDrawable(drawableArray);
        coloringView.setImageDrawable(transiton);
        transiton.startTransition(duration);
    }

    //endregion VIEW

    public void saveImagePNG(Bitmap image,String directory, String namepng){
        ImageSaver imageSaver = new ImageSaver(this);
        imageSaver.setDirectoryName(directory);
        imageSaver.setFileName(namepng);
        imageSaver.savePNG(image);
    }

    public void saveImageJPG(Bitmap image,String directory, String namejpg){
        ImageSaver imageSaver = new ImageSaver(this);
        imageSaver.setDirectoryName(directory);
        imageSaver.setFileName(namejpg);
        imageSaver.saveJPG(image);
    }

    /**
     * Loads the picture on a worker thread through initColoring. Progress and the result reach the
     * observer on the UI thread, and startColoring runs in onPostExecute only when loading
     * finished.
     */
    public class InitGameAsync extends AsyncTask<Void,Integer,Void> {

        /**
         * The context is held through a WeakReference and read with get() when zone files are
         * opened.
         */
        private WeakReference<Context> mContext;
        private LoadingPictureObserver loadingPictureObserver;

        public InitGameAsync(Context context,LoadingPictureObserver observer) {
            mContext = new WeakReference<>(context);
            loadingPictureObserver = observer;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (loadingPictureObserver != null)
                loadingPictureObserver.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingPictureObserver != null)
                loadingPictureObserver.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            initColoring();
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing)
        {
            // Counts and main color are reported before startColoring, so the listener has them
            // when onColoringStart arrives; the observer gets the result whether or not loading
            // succeeded.
            if (isLoadComplete() ) {
                if (listener != null) {
                    listener.getCountOfZoneGroups(coloring.getGroupsSize());
                    listener.getCountOfColoredZoneGroups(coloring.getColoredGroup());
                    listener.getMainColorOfPicture(coloring.getMainPictureColor());
                }
                startColoring();
            }

            if(loadingPictureObserver!=null)
                loadingPictureObserver.startGameFromAsync(isLoadComplete());
        }

        /**
         * Runs in doInBackground, so every listener callback made here runs on the worker thread.
         * Order: read the bitmaps and zone stream, parse the XML, build zones and groups, build
         * zone pixels from the color map, add texture and stars, then scale and mark loadComplete.
         */
        private void initColoring(){
            ArrayList<ItemNode> nodes = null;
            XMLMonk monka = new XMLMonk();
            InputStream stream;
            Bitmap originalPicture = null;
            Bitmap colorsBitmap = null;
            Bitmap textureBitmap = null;
            tryLoadFromOnline = false;

            if (isCancelled()) return;
            if (imageModel == null) {
                if (listener != null)
                    listener.onColoringLoadFailed("ImageModel not found");
                return;
            }

            //region read zones
            if (!imageModel.isOnline()) {

                //grab original bitmap
                originalPicture = loadBtmFromAssets("pic_b/", imageModel.getPicName());
                //grab colors bitmap
                colorsBitmap = loadBtmFromAssets("pic_col/", imageModel.getPic_colName());
                textureBitmap = loadBtmFromAssets("pic_texture/", imageModel.getPic_textureName());
                //grab zones
                try {
                    stream = mContext.get().openFileInput(xmlOfflinePrefix + imageModel.getZoneName());
                } catch (FileNotFoundException ex) {
                    try {
                        stream = mContext.get().getAssets().open("zones/" + imageModel.getZoneName());
                        if (listener != null)
                            listener.onColoringFirstStart();
                    } catch (IOException exio) {
                        stream = null;
                        exio.printStackTrace();
                    }
                }
            } else {
                // Online pictures have no texture; zones come from a saved "online_" file or, when
                // that file is missing, from a download with the configured timeout.
                originalPicture = loadBtmFromOnline (api + "pics/", imageModel.getPicName());
                colorsBitmap = loadBtmFromOnline (api + "pics_col/", imageModel.getPic_colName());

                try {
                    stream = mContext.get().openFileInput("online_" + imageModel.getZoneName());
                } catch (FileNotFoundException ex) {
                    stream = DefaultBitmapDecoder.loadXmlFromOnline(api, imageModel.getZoneName(), getXmlLoadingTimeOut());

                    if (listener != null)
                        listener.onColoringFirstStart();
                }
            }
            //endregion read zones
            //region parse zones
            if (stream != null)
                nodes = monka.readXml(stream);
            //endregion parse zones

            int currentProgress = 0;
            boolean hasGlitter = false;
            // Both the line picture and the color map are required. Without them, an offline model
            // is flipped to online only when a listener is present.
            if (originalPicture != null && colorsBitmap != null) {
                coloring = new Coloring(originalPicture)
                        .setColorEmpty(getEmptyColor())
                        .setColorHighlight(getHighlightColor())
                        .setColorHighlightBright(getHighlightBrightColor());

                if(coloringView!=null)
                    coloringView.setMaxZoom(getMaxZoom());

                // The touch listener is installed during the load, before zones are parsed.
                initColoringViewListener();

                if (nodes == null) {
                    if(buildingMode){
                        //fill colorZones from scratch
                        coloring.buildColorZones(colorsBitmap);
                    }
                    else{
                        if(listener!=null){
                            listener.onColoringLoadFailed("Readed nodes is empty");
                        }
                        return;
                    }

                }
                else{
                    //pre-filled colorZones
                    maxLoadingProgress = nodes.size() + 5 + coloring.getPixelsCount();
                }

                if(loadingPictureObserver!= null)
                    loadingPictureObserver.setMaxProgress(maxLoadingProgress);

                if (nodes != null) {
                    for (ItemNode nd : nodes) {
                        if (isCancelled())
                            return;
                        currentProgress++;
                        publishProgress(currentProgress);
                        // Each color_group defaults to white fill and black text. Its zones are
                        // added one after another starting at the current zone count, so a group
                        // owns a contiguous id range; buildXMLNodes depends on this layout.
                        if(nd!=null && nd.getName().equals("color_group")){
                            int colorID = 0xFFffffff;
                            int txtColorID = 0xFF000000;
                            short firsID = (short) coloring.getZones().size();

                            for (ItemNodeAtribute atr: nd.getAttrs()) {
                                if(atr.getName().equals("color")){
                                    // Color.parseColor throws IllegalArgumentException on a
                                    // malformed value such as one without "#".
                                    colorID = Color.parseColor(atr.getValue());
                                }
                                if(atr.getName().equals("txt_color")){
                                    txtColorID = Color.parseColor(atr.getValue());
                                }
                            }

                            short size = 0;
                            short counter = 0;
                            ArrayList<ColorZone> zones = new ArrayList<>();
                            for (ItemNode colorZone: nd.getChilds()) {

                                short x = 0;
                                short y = 0;
                                byte centerMass = 0;
                                boolean isColored = false;
                                boolean isGlitter = false;

                                for (ItemNodeAtribute atr: colorZone.getAttrs()) {
                                    if(atr.getName().equals("centerX"))
                                        x = Short.parseShort(atr.getValue());
                                    if(atr.getName().equals("centerY"))
                                        y = Short.parseShort(atr.getValue());
                                    // Values above 127 are clamped so they fit in a byte: 300
                                    // becomes 127.
                                    if(atr.getName().equals("centerMass")) {
                                        int untyped = Integer.parseInt(atr.getValue());
                                        if(untyped>127) untyped = 127;
                                        centerMass = (byte) (untyped);
                                    }
                                    if(atr.getName().equals("colored"))
                                        isColored = Boolean.parseBoolean(atr.getValue());
                                    if(atr.getName().equals("glitter")){
                                        isGlitter = Boolean.parseBoolean(atr.getValue());
                                        // Any glitter attribute, even one set to false, turns on
                                        // star loading below.
                                        hasGlitter = true;
                                    }

                                }
                                coloring.addColorZone(x,y,centerMass,isColored,isGlitter);
                                // The zone just added is the last one in the list, so this picks
                                // up the object addColorZone created.
                                zones.add(coloring.getZones().get(coloring.getZones().size()-1));

                                counter++;
                                if(isColored)
                                    size++;
                            }

                            // counter is the zone count and size the number already colored; the
                            // last argument is true while the group is unfinished, for example 5
                            // zones with 3 colored.
                            coloring.addGroup(zones,colorID,txtColorID,firsID,counter,size != counter);

                            ColorButtonModel item = new ColorButtonModel();
                            item.setColor(colorID);
                            item.setTxtColor(txtColorID);
                            item.setEnabled(!coloring.checkColor(colorID));
                        }
                    }
                }

                // Zone pixels are built from the color map after all zones and groups are
                // registered.
                coloring.buildColorZones(colorsBitmap);

            }
            else {
                if (listener != null) {
                    listener.onColoringLoadFailed("PNG origins not found");

                    if (!imageModel.isOnline()) {
                        imageModel.setOnline(true);
                        tryLoadFromOnline = true;
                    }
                }
                return;
            }

            if (textureBitmap != null) {
                coloring.addTexture(textureBitmap);
            }

            if(hasGlitter) {
                if (isCancelled())
                    return;
                ArrayList<Bitmap> bmps = new ArrayList<>();
                for (int i = 0; i <= STARS_COUNT; i++) {
                    currentProgress++;
                    publishProgress(currentProgress);
                    // Drawables are found by name, so a star_N resource must exist for each index
                    // up to STARS_COUNT.
                    bmps.add(BitmapFactory.decodeResource(getResources() ,getResources().getIdentifier("star_"+i, "drawable", getPackageName())));
                }
                coloring.setStars(bmps);
            }
            // A null or recycled bitmap ends the load with loadComplete still false, so
            // onPostExecute skips startColoring.
            if (coloring.getBitmap() == null) return;
            if (coloring.getBitmap().isRecycled()) return;

            // displaySize must be set before the task runs.
            coloring.setScaleCoef(displaySize);
            coloring.setUseGlitter(loadWithGlitter);
            coloring.fillColoredZones();
            loadComplete = true;
        }
    }

    //region OVERRIDED ACTIVITY METHODS
    @Override
    protected void onResume() {
        super.onResume();
        // A palette color of 0 means nothing was selected; otherwise, in CBN mode, the color's
        // highlight is applied again before the bitmap is shown once more.
        int prevColor= palette.getCurrColor();
        if (prevColor != 0 && currColorMode == COLOR_MODE_CBN) {
            coloring.colorSet(prevColor);
        }
        updateImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap memory when the activity goes away; coloring may still be null if
        // loading never built it.
        if (coloring != null)
            coloring.recycleBitmap();
    }
    //endregion OVERRIDED ACTIVITY METHODS

    //region HELPERS
    private Point getPointByRelativeXY(double touchX, double touchY, PointF targetStart, float targetWidth, float targetHeight) {
        // Maps view coordinates to bitmap pixels by the shown image's offset and size. Example: a
        // 1000 px wide bitmap shown 2000 px wide starting at x = -500, touched at x = 500, gives
        // 1000 × (1000 / 2000) = 500.
        int x = (int) Math.round(coloring.getBtmWidth() * ((touchX - targetStart.x) / targetWidth));
        int y = (int) Math.round(coloring.getBtmHeight() * ((touchY - targetStart.y) / targetHeight));

        return new Point(x, y);
    }

    //region getters
    protected int getBombRadius() {
        return BOMB_RADIUS;
    }

    protected int getClickRadius() {
        return CLICK_RADIUS;
    }

    protected int getFadeDuration() {
        return FADE_DURATION;
    }

    protected float getMaxZoom() {
        return MAX_ZOOM;
    }

    protected float getMiniResizeRatio() {
        return MINI_RESIZE_RATIO;
    }

    protected int getXmlLoadingTimeOut() {
        return XML_LOAD_TIMEOUT;
    }

    //endregion getters

    public static double getDist(int x1, int y1, int x2, int y2){
        // Euclidean distance: from (0,0) to (3,4) this is sqrt(9 + 16) = 5.
        return Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
    }

    protected void setDirectoryNameSaveMin(String set){
        directoryName = set;
    }

    /**
     * Uses the model's thumbnail name and writes a PNG scaled down by getMiniResizeRatio; it does
     * nothing without a name or bitmap.
     */
    public void saveMiniBitmap(){
        String name = null;
        if (imageModel != null){
            name = imageModel.getPic_mName();
            if (imageModel.isOnline())
                directoryName = "online_bitmaps";
        }

        if (name != null && coloring.getBitmap() != null){
            saveImagePNG(createResizedBtm(coloring.getBitmap(), getMiniResizeRatio()),directoryName,name);
        }
    }

    protected String getDirectoryNameSaveMin() {
        return directoryName;
    }

    protected void setXmlOfflinePrefix(String add) {
        xmlOfflinePrefix = add;
    }

    protected String getXmlOfflinePrefix(){
        return xmlOfflinePrefix;
    }

    /***функция масштабирует изображение
     * @param btm исходный bmp
     * @param resizeRatio во сколько раз сжимаем (2 сжимает в два раза. 0.5 увеличивает в 2 раза)
     * **/
    public Bitmap createResizedBtm(Bitmap btm, float resizeRatio){
        // Each side is divided and rounded, for example 1001×750 at ratio 2 becomes 501×375;
        // filter false gives nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(btm, Math.round(btm.getWidth()/resizeRatio), Math.round(btm.getHeight()/resizeRatio), false);
    }

    /**
     * Fits the image inside a maxImageSize square while keeping its aspect ratio: 2000×1000 with
     * max 500 gives ratio 0.25 and 500×250. A smaller image is scaled up the same way.
     */
    public static Bitmap scaleDownBtm(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    /**
     * Writes the loaded model back in the form initColoring reads. Each group's zones are taken
     * from firstZoneId for zonesCount entries, and the parser ignores the num_in_palete and id
     * attributes.
     */
    protected ArrayList<XMLMonk.ItemNode> buildXMLNodes(){
        ArrayList<XMLMonk.ItemNode> nodes = new ArrayList<>();
        for(int i =0;i<coloring.getGroups().size();i++){
            ColorGroup currGroup = coloring.getGroups().get(i);
            int color = currGroup.getColor();
            int txtColor = currGroup.getTxtColor();

            XMLMonk.ItemNode color_group = new XMLMonk.ItemNode("color_group");
            color_group.addAttr(new XMLMonk.ItemNodeAtribute("num_in_palete",i+""));
            // Alpha is masked off and six hex digits are kept, so 0xFF3366CC becomes "#3366CC",
            // which Color.parseColor reads back as opaque.
            color_group.addAttr(new XMLMonk.ItemNodeAtribute("color",String.format("#%06X", (0xFFFFFF & color))));
            color_group.addAttr(new XMLMonk.ItemNodeAtribute("txt_color",String.format("#%06X", (0xFFFFFF & txtColor))));

            short startIndex = currGroup.getFirstZoneId();
            int endIndex = startIndex + currGroup.getZonesCount();
            for(short j = startIndex;j<endIndex;j++){
                ColorZone zone = coloring.getZones().get(j);
                byte centerMass = zone.getCenterWeight();

                XMLMonk.ItemNode zoneNode =new XMLMonk.ItemNode("color_zone");
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("centerX",zone.getCenterX()+""));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("centerY",zone.getCenterY()+""));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("centerMass",centerMass+""));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("colored",""+zone.isColored()));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("glitter",""+zone.isGlitter()));
                zoneNode.addAttr(new XMLMonk.ItemNodeAtribute("id",""+j));
                color_group.addChild(zoneNode);
            }
            nodes.add(color_group);

        }
        return nodes;
    }

    /**
     * Drops alpha and returns hue in degrees 0–360 with saturation and value from 0 to 1.
     */
    public static float[] RGBToHSV(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        return hsv;
    }
    //endregion HELPERS

}
