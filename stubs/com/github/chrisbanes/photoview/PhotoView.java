// Stand-in in stubs/ for PhotoView's com.github.chrisbanes.photoview.PhotoView (PhotoView is served by no reachable registry).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its image in the centre and lets the user pinch-zoom (1x to 3x) and drag
 * the zoomed image. Taps on the image and every scale step are reported to the listeners.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;
    private final Matrix base = new Matrix(), zoom = new Matrix(), shown = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaling;
    private boolean zoomable = true;
    private OnPhotoTapListener tapListener;
    private OnScaleChangedListener scaleListener;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RectF rect = displayRect();
                if (tapListener != null && rect != null && rect.contains(e.getX(), e.getY()))
                    tapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomable || scaling.isInProgress()) return false;
                zoom.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
        scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = scale(), factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                if (scaleListener != null) scaleListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * When off, the image is shown unzoomed and pinches are ignored; taps are still reported.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        zoom.reset();
        apply();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        scaleListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a pager from taking a pinch as a swipe.
        if (event.getPointerCount() > 1 && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        if (zoomable) scaling.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    /**
     * A zoomed image claims horizontal drags until its edge is reached, so a pager swipes only then.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = displayRect();
        if (rect == null || scale() <= 1f) return false;
        return direction < 0 ? rect.left < -.5f : rect.right > getWidth() + .5f;
    }

    /**
     * Fits the image in the centre of the view, keeping its aspect ratio.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) return;
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    /**
     * Keeps the zoomed image over the view (centred where it is smaller) and shows it.
     */
    private void apply() {
        RectF rect = displayRect();
        if (rect != null) {
            float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                    : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
            float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                    : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
            zoom.postTranslate(dx, dy);
        }
        shown.set(base);
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }

    private RectF displayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) return null;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(base);
        matrix.postConcat(zoom);
        matrix.mapRect(rect);
        return rect;
    }

    private float scale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
