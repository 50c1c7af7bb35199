/*
 * Draws a full-size overlay whose centre has a hole cleared through it, so whatever lies behind
 * shows through. The hole is centred on the screen width and height passed in, not on the view's
 * own size. Its size is the item size scaled by 17/30 or 33/30. Near-square items get a round
 * hole; other items get a sharp rectangle.
 */
package cyrato.lib.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import cyrato.lib.activity.ViewManager;

public class AppGuide extends FrameLayout {

    private float itemW;
    private float itemH;
    private float height;
    private float width;
    private boolean rect;

    public AppGuide(ViewManager context, float itemWidth, float itemHeight, float screenWidth, float screenHeight, boolean isModern) {
        super(context);
        // A software layer gives the view its own bitmap, so the CLEAR paint below erases to
        // transparent pixels inside this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.itemW = itemWidth;
        this.itemH = itemHeight;
        this.width = screenWidth;
        this.height = screenHeight;
        // For example, a 60 px item gives a 34 px hole when isModern is true, or a 66 px hole
        // otherwise.
        if (isModern) {
            this.itemW = (itemWidth * 17) / 30;
            this.itemH = (itemHeight * 17) / 30;
        } else {
            this.itemW = (itemWidth * 33) / 30;
            this.itemH = (itemHeight * 33) / 30;
        }


        // The ratio uses the unscaled sizes. Both sides are scaled by the same factor, so the
        // shape does not change. For example, 100x90 gives 1.11, which is near-square, so the hole
        // is round. A zero height gives Infinity or NaN, and both choose the rectangle.
        float ratio = itemWidth / itemHeight;
        if (ratio >= 0.8f && ratio <= 1.2f) {
            rect = false;
        } else {
            rect = true;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the cleared hole also cuts through them.
        super.dispatchDraw(canvas);

        Paint paintTransparent = new Paint();
        paintTransparent.setAntiAlias(true);
        paintTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Point pt = new Point((int) (width / 2), (int) (height / 2));
        float top = pt.y - itemH / 2;
        float left = pt.x - itemW / 2;
        float right = pt.x + itemW / 2;
        float bottom = pt.y + itemH / 2;
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        if (isRect()) {
            canvas.drawRect(new RectF(rect), paintTransparent);
        } else {
            // Radii far larger than any half-side make the corners fully rounded, so the hole is
            // an oval, or a circle for a square.
            canvas.drawRoundRect(new RectF(rect), 10000, 10000, paintTransparent);
        }
    }


    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false makes children show their pressed state at once instead of after a tap
        // delay.
        return false;
    }

    public boolean isRect() {
        return rect;
    }
}
