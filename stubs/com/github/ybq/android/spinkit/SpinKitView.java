// Stand-in in stubs/ for SpinKit's com.github.ybq.android.spinkit.SpinKitView (SpinKit is served by no reachable registry).
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * An indeterminate ProgressBar that shows a Sprite in one colour.
 */
public class SpinKitView extends ProgressBar {

    private int color = Color.WHITE;
    private Sprite sprite;

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        this.color = color;
        if (sprite != null) sprite.setColor(color);
    }

    public void setIndeterminateDrawable(Sprite sprite) {
        this.sprite = sprite;
        sprite.setColor(color);
        super.setIndeterminateDrawable(sprite);
    }
}
