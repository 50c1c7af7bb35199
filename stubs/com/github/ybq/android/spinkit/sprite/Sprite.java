// Stand-in in stubs/ for SpinKit's com.github.ybq.android.spinkit.sprite.Sprite (SpinKit is served by no reachable registry).
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An animated indeterminate drawable: shapes in one colour whose alpha cycles every 1.2 s.
 * Subclasses draw the shapes of one frame.
 */
public abstract class Sprite extends Drawable implements Animatable, Runnable {

    private static final long CYCLE = 1200, FRAME = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color, alpha = 255;
    private boolean running;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /**
     * Draws one frame in the bounds; phase runs from 0 to 1 over a cycle.
     */
    protected abstract void draw(Canvas canvas, Rect bounds, float phase);

    /**
     * Paint for a shape whose own cycle starts delay (0..1) after the sprite's: alpha rises and falls
     * between a fifth and all of the colour's alpha.
     */
    protected Paint paint(float phase, float delay) {
        float local = (phase - delay + 1f) % 1f;
        float level = .2f + .8f * (local < .5f ? local * 2 : (1 - local) * 2);
        paint.setColor(color);
        paint.setAlpha((int) (((color >>> 24) * alpha / 255) * level));
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, getBounds(), (SystemClock.uptimeMillis() % CYCLE) / (float) CYCLE);
    }

    @Override
    public void run() {
        invalidateSelf();
        if (running) scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        run();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
