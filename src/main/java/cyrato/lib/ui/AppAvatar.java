/*
 * Builds a circular avatar widget: a square frame holds the picture, a small camera badge in the
 * bottom-right corner and a hidden loading spinner. Tapping the frame opens an image picker. The
 * chosen image is shown in the picture and its string is passed to the optional Listener, but only
 * while no request is running and editing is enabled. setRefreshing toggles the spinner and the
 * request flag together. setEdit stores the edit flag and then calls fetch, which shows or hides
 * the badge to match.
 */
package cyrato.lib.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import de.hdodenhof.circleimageview.CircleImageView;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.BaseView;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.util.ImageTool;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AppAvatar extends BaseView<BaseActivity> {

    private int avatarSize;
    /**
     * Defaults to true, so the badge is visible and picking is allowed until setEdit(false) is
     * called.
     */
    private boolean editEnabled = true;

    /**
     * container() must run before fetch(), because fetch reads the add badge that container()
     * creates; reversing the two calls would dereference a null field.
     */
    public AppAvatar(BaseActivity context, int avatarSize) {
        super(context);
        this.avatarSize = avatarSize;
        setBackgroundResource(R.color.transparent);
        addView(container());
        fetch();
    }

    private Listener listener;
    private CircleImageView image;
    private ImageView add;
    private SpinKitView spinKitView;
    /**
     * Set only through setRefreshing; while it is true, taps on the frame are ignored.
     */
    private boolean isRequesting;

    public CircleImageView getImage() {
        return image;
    }

    private View container() {
        FrameLayout container = new FrameLayout(context);
        // The frame is avatarSize square and is centred horizontally in a RelativeLayout parent;
        // elevation and a ripple are added only when isMaterial is set.
        container.setLayoutParams(RelativeParams.get(avatarSize, avatarSize, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.CENTER_HORIZONTAL}));
        if (this.isMaterial) {
            container.setElevation(medium);
            container.setBackground(context.rippleBackground(parseColor(R.color.colorAccent)));
        }

        image = new CircleImageView(context);
        // The picture is medium smaller than the frame on each axis. For example, with avatarSize
        // 100 and medium 16, it is 84 square and centred.
        image.setLayoutParams(FrameParams.get(avatarSize - medium, avatarSize - medium, new int[]{small, small, small, small}, Gravity.CENTER));
        if (this.isMaterial) {
            image.setElevation(small);
        }
        image.setBackgroundResource(R.drawable.shape_circle_white);
        image.setBorderWidth(tiny);
        image.setBorderColor(parseColor(R.color.white));
        image.setImageResource(R.drawable.sample_avatar);

        add = new ImageView(context);
        add.setBackgroundResource(R.drawable.shape_circle_white);
        // The badge is big square and pinned to the bottom-right corner of the frame, drawn above
        // the picture because it is added later.
        add.setLayoutParams(FrameParams.get(big, big, new int[]{small, small, small, small}, Gravity.BOTTOM | Gravity.RIGHT));
        add.setPadding(tiny, tiny, tiny, tiny);
        add.setImageResource(R.drawable.ic_camera);

        if (this.isMaterial) {
            add.setElevation(small);
        }

        spinKitView = new SpinKitView(context);
        spinKitView.setColor(Color.WHITE);
        spinKitView.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        spinKitView.setIndeterminateDrawable(new ThreeBounce());
        // The spinner starts hidden; only setRefreshing(true) shows it.
        spinKitView.setVisibility(View.GONE);
        if (this.isMaterial) {
            spinKitView.setElevation(medium);
        }

        container.addView(image);
        container.addView(add);
        container.addView(spinKitView);

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRequesting && editEnabled) {
                    ImageTool.pickImage(context, new ImageTool.ImageCallBack() {
                        @Override
                        public void onResult(String image) {
                            // AppAvatar.this.image is required here because the callback parameter
                            // named image shadows the field. The picture is updated before the
                            // listener hears about the pick.
                            context.loadImageFile(image, AppAvatar.this.image);
                            if (listener != null) {
                                listener.onImagePicked(image);
                            }
                        }
                    });
                }
            }
        });

        return container;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    @Override
    public void setRefreshing(boolean refresh) {
        super.setRefreshing(refresh);
        // The spinner visibility and the isRequesting flag always change together, so the spinner
        // being visible means picking is blocked.
        spinKitView.setVisibility(refresh ? VISIBLE : GONE);
        isRequesting = refresh;
    }

    public void loadImage(String data) {
        context.loadImage(data, image);
    }

    public void loadImage(String data, int holder) {
        context.loadImage(data, image, holder);
    }

    /**
     * Sets a drawable directly on the picture, unlike the String overloads, which go through the
     * activity's loader.
     */
    public void loadImage(int drawable) {
        image.setImageResource(drawable);
    }

    /**
     * Reapplies the badge visibility from editEnabled on each call.
     */
    @Override
    public void fetch() {
        super.fetch();
        if (editEnabled) {
            add.setVisibility(VISIBLE);
        } else {
            add.setVisibility(GONE);
        }
    }

    /**
     * Changing the flag alone would not update the badge; fetch applies it.
     */
    public void setEdit(boolean edit) {
        editEnabled = edit;
        fetch();
    }

    public interface Listener {
        void onImagePicked(String image);
    }
}
