// Stand-in in stubs/ for PhotoView's com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView is served by no reachable registry).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * A tap on the shown image; x and y are its position in the image, from 0 to 1.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
