// Stand-in in stubs/ for SpinKit's com.github.ybq.android.spinkit.style.CubeGrid (SpinKit is served by no reachable registry).
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * A 3x3 grid of squares pulsing in a wave from the top-left corner.
 */
public class CubeGrid extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float size = Math.min(bounds.width(), bounds.height()) / 3f;
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++) {
                float left = bounds.left + column * size, top = bounds.top + row * size;
                canvas.drawRect(left + 1, top + 1, left + size - 1, top + size - 1, paint(phase, (row + column) / 8f));
            }
    }
}
