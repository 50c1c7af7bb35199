// Stand-in in stubs/ for SpinKit's com.github.ybq.android.spinkit.style.Circle (SpinKit is served by no reachable registry).
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Twelve dots on a ring, the bright one running clockwise.
 */
public class Circle extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f, dot = radius / 6f;
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * 2 * i / 12;
            canvas.drawCircle(bounds.exactCenterX() + (float) Math.sin(angle) * (radius - dot),
                    bounds.exactCenterY() - (float) Math.cos(angle) * (radius - dot), dot, paint(phase, i / 12f));
        }
    }
}
