// Stand-in in stubs/ for PhotoView's com.github.chrisbanes.photoview.OnScaleChangedListener (PhotoView is served by no reachable registry).
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {

    /**
     * The image was scaled by scaleFactor around the focus point (view pixels).
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
