package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the picture fitted to the view at zoom 1 and lets it be pinch-zoomed up to the maximum
 * zoom and dragged. Gestures are read in dispatchTouchEvent, ahead of the view's touch listener,
 * which the coloring screen uses for taps.
 */
public class TouchView extends ImageView {
    private static final float MIN_ZOOM = 1;
    private static boolean zoomChecked;

    private final Matrix matrix = new Matrix();
    private final PointF pos = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = MIN_ZOOM;
    private float maxZoom = 5;
    private float fitScale = 1;
    private float lastX, lastY;
    private TouchViewListener mainListener;

    public interface TouchViewListener {
        void onChange();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Records that the user asked for the zoom.
     */
    public static void checkZoomTrue() {
        zoomChecked = true;
    }

    public static boolean isZoomChecked() {
        return zoomChecked;
    }

    /**
     * Starts a picture at the minimum zoom, fitted and centred.
     */
    public void Start() {
        zoom = MIN_ZOOM;
        pos.set(0, 0);
        apply();
    }

    public void setMainListener(TouchViewListener mainListener) {
        this.mainListener = mainListener;
    }

    public PointF getPos() {
        return pos;
    }

    public float getImageWidth() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * fitScale * zoom;
    }

    public float getImageHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * fitScale * zoom;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Sets the zoom and brings picture pixel (x, y) to the view's centre, as far as the picture's
     * edges allow.
     */
    public void zoomTo(float toZoom, int x, int y) {
        zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, toZoom));
        float scale = fitScale * zoom;
        pos.set(getWidth() / 2f - x * scale, getHeight() / 2f - y * scale);
        apply();
    }

    private void zoomAround(float toZoom, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(maxZoom, toZoom));
        float ratio = newZoom / zoom;
        pos.set(focusX - (focusX - pos.x) * ratio, focusY - (focusY - pos.y) * ratio);
        zoom = newZoom;
        apply();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays down.
                int other = index == 0 ? 1 : 0;
                lastX = event.getX(other);
                lastY = event.getY(other);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    pos.offset(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        apply();
    }

    /**
     * Fits the picture, keeps it centred while smaller than the view and its edges outside the
     * view while larger, and reports the change.
     */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) return;
        fitScale = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        float imageWidth = getImageWidth(), imageHeight = getImageHeight();
        pos.x = imageWidth <= getWidth() ? (getWidth() - imageWidth) / 2 : Math.min(0, Math.max(getWidth() - imageWidth, pos.x));
        pos.y = imageHeight <= getHeight() ? (getHeight() - imageHeight) / 2 : Math.min(0, Math.max(getHeight() - imageHeight, pos.y));
        matrix.setScale(fitScale * zoom, fitScale * zoom);
        matrix.postTranslate(pos.x, pos.y);
        setImageMatrix(matrix);
        if (mainListener != null) mainListener.onChange();
    }
}
