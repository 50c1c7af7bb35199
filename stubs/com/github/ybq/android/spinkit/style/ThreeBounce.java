// Stand-in in stubs/ for SpinKit's com.github.ybq.android.spinkit.style.ThreeBounce (SpinKit is served by no reachable registry).
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Three dots in a row pulsing one after another.
 */
public class ThreeBounce extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float dot = Math.min(bounds.width() / 6f, bounds.height() / 2f);
        for (int i = 0; i < 3; i++)
            canvas.drawCircle(bounds.exactCenterX() + (i - 1) * dot * 2, bounds.exactCenterY(), dot * .8f, paint(phase, i / 6f));
    }
}
