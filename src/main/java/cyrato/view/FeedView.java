/*
 * Builds the article screen for one post: a collapsing header with the post image, a dimming
 * overlay and the title, then a web view in a scroll view, a loading bar and spinner, and a
 * floating button. The views are built once in the constructor, showing the stored post, and
 * fetch() later swaps in a new post, reloads the header and loads the article page into the web
 * view. The web view's listener hides both loading indicators when a page finishes. It then arms
 * the floating button to open the current link in a browser. Back presses go to the web view
 * first.
 */
package cyrato.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyrato.R;
import cyrato.activity.FeedActivity;
import cyrato.instance.AppInstance;
import cyrato.instance.TrackerInstance;
import cyrato.lib.BaseView;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.CoordinatorParams;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Feed;

import im.delight.android.webview.AdvancedWebView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

@SuppressLint("ViewConstructor")
public class FeedView extends BaseView<FeedActivity> {
    /**
     * View id given to the app bar and used as the anchor id of the progress bar and the fab, so
     * both are placed against the app bar's edge; an anchor must be a view inside the same
     * CoordinatorLayout.
     */
    private static final int ANCHOR = 1874;
    /**
     * The stored post while the view is built; fetch() replaces it with the post the server sends.
     */
    private Feed feed = AppInstance.getInstance().getFeed();
    private ImageView imageView;
    private AdvancedWebView webView;
    private SpinKitView spinKitView;
    private ProgressBar progressBar;
    /**
     * Null until fetch() runs; the fab's click handler checks for null, so a tap before the first
     * fetch does nothing.
     */
    private String link;
    private AppText text;
    private FloatingActionButton fab;

    public FeedView(FeedActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(container());
    }

    private View progressBar() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Anchored to the app bar with bottom gravity, so the indeterminate bar rides on the
        // header's lower edge as it collapses.
        progressBar.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, ANCHOR, Gravity.BOTTOM));
        if (isMaterial) progressBar.setElevation(small);
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    private View container() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        layout.addView(bar());
        layout.addView(nested());
        layout.addView(progressBar());
        layout.addView(fab());
        layout.addView(spinKit());
        return layout;
    }

    private View spinKit() {
        spinKitView = new SpinKitView(context);
        // Anchored to the fab's id with centre gravity, and added after the fab, so the spinner is
        // drawn centred on top of the button while the page loads.
        spinKitView.setLayoutParams(CoordinatorParams.get(WRAP_CONTENT, WRAP_CONTENT, 200000882, Gravity.CENTER));
        spinKitView.setColor(Color.WHITE);
        if (isMaterial) spinKitView.setElevation(big);
        spinKitView.setIndeterminateDrawable(new Circle());
        spinKitView.setScaleX(.5f);
        spinKitView.setScaleY(.5f);
        return spinKitView;
    }

    private View fab() {
        fab = new FloatingActionButton(context);
        fab.setCompatElevation(tiny);
        // The spinner uses this id as its anchor, so the two numbers must stay equal.
        fab.setId(200000882);
        CoordinatorLayout.LayoutParams params = CoordinatorParams.get(WRAP_CONTENT, WRAP_CONTENT, new FloatingActionButton.Behavior());
        // BOTTOM|LEFT anchor gravity puts the button over the bottom-left corner of the app bar;
        // the side margins are only set when isMaterial is true.
        params.anchorGravity = Gravity.BOTTOM | Gravity.LEFT;
        params.setAnchorId(ANCHOR);
        if (isMaterial) {
            params.leftMargin = margin;
            params.rightMargin = margin;
        }
        fab.setLayoutParams(params);
        fab.setRippleColor(parseColor(R.color.fade));
        // Blank image and no click listener until onPageFinished, so before the first page loads
        // the button shows nothing and ignores taps.
        fab.setImageResource(R.color.transparent);
        return fab;
    }

    private View nested() {
        NestedScrollView view = new NestedScrollView(context);
        // ScrollingViewBehavior lays the scroll view out below the app bar and lets its nested
        // scrolling drive the header's collapse.
        view.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, MATCH_PARENT, new AppBarLayout.ScrollingViewBehavior()));
        view.setSmoothScrollingEnabled(true);
        webView = new AdvancedWebView(context);
        webView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        // Setting a WebViewClient makes links load inside this web view instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setListener(context, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(String url) {
                // Runs for every finished page, including pages reached through links, so the
                // indicators stay hidden after the first finish and the same click listener is set
                // again each time.
                progressBar.setVisibility(View.INVISIBLE);
                spinKitView.setVisibility(View.INVISIBLE);

                fab.setImageResource(R.drawable.ic_open);
                fab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (link != null)
                            context.intentBrowse(link);
                    }
                });

            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                // Any load error is handed to the activity's error display with both arguments
                // null.
                context.showError(null, null);
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
            }

            @Override
            public void onExternalPageRequest(String url) {
            }
        });
        view.addView(webView);
        return view;
    }

    private View bar() {
        AppBarLayout layout = new AppBarLayout(context);
        layout.setId(ANCHOR);
        layout.setBackgroundResource(R.color.colorPrimary);
        // Header height is 9/16 of dimen[0], truncated: for example 1080 gives 607.5, which
        // becomes 607.
        int height = (int) (dimen[0] * 9f / 16f);
        layout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, height));
        layout.addView(collapsing());
        return layout;
    }

    private View collapsing() {
        CollapsingToolbarLayout layout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // SCROLL with EXIT_UNTIL_COLLAPSED lets the header scroll away until only its minimum
        // height, the pinned toolbar, remains.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        layout.setLayoutParams(params);

        layout.setContentScrimColor(parseColor(R.color.colorPrimary));
        layout.setScrimAnimationDuration(400);

        layout.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.BOTTOM);
        layout.setExpandedTitleGravity(Gravity.RIGHT | Gravity.BOTTOM);

        // The collapsed title is transparent, so a title is only visible while the header is
        // expanded.
        layout.setCollapsedTitleTextColor(Color.TRANSPARENT);
        layout.setExpandedTitleColor(Color.WHITE);

        layout.setCollapsedTitleTypeface(Typeface.SANS_SERIF);
        layout.setExpandedTitleTypeface(Typeface.SANS_SERIF);

        layout.addView(frame());
        layout.addView(toolbar());
        return layout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, toolbar_size);
        // PIN keeps the toolbar fixed at the top while the image frame scrolls behind it.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        // On material devices the toolbar is pushed down by the status bar height so its buttons
        // are not drawn under the status bar.
        if (isMaterial) params.topMargin = context.getStatusBarSize();
        toolbar.setLayoutParams(params);
        // Back button on the right and share button on the left.
        toolbar.setBackButton(Gravity.RIGHT);
        toolbar.setButton(R.drawable.ic_share, Gravity.LEFT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.intentShare(feed.getShareText());
            }
        });
        return toolbar;
    }

    private View frame() {
        FrameLayout layout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // PARALLAX moves the image frame more slowly than the scroll as the header collapses.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        layout.setLayoutParams(params);

        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The bundled background shows until loadImage replaces it with the post image.
        imageView.setImageResource(R.mipmap.profile_background);
        context.loadImage(feed.getPost_image(), imageView);

        View view = new View(context);
        if (isMaterial) view.setElevation(line);
        view.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // The faded overlay sits between the image and the title, so white text stays readable on
        // light images.
        view.setBackgroundResource(R.color.fade);

        text = new AppText(context);
        if (isMaterial) text.setElevation(tiny);
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(line, line, line, Color.DKGRAY);
        text.setMaxLines(2);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        text.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, medium + small}, Gravity.BOTTOM | Gravity.RIGHT));
        text.bold();
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        text.setText(feed.getPost_title());
        // The 100 dp left padding keeps the two-line title clear of the left side, where the fab
        // is anchored over the header.
        text.setPadding(toPx(100), 0, 0, 0);

        layout.addView(imageView);
        layout.addView(view);
        layout.addView(text);

        return layout;
    }

    @Override
    public boolean onBackPressed() {
        // When the web view's onBackPressed returns false, the press counts as handled here and
        // the activity's default handling is skipped.
        if (!webView.onBackPressed()) return true;
        return super.onBackPressed();
    }

    /**
     * Must run after construction, since it writes into views that the constructor builds.
     */
    public void fetch(Feed feed) {
        this.feed = feed;
        context.loadImage(feed.getPost_image(), imageView);
        text.setText(feed.getPost_title());
        // Builds the article address by appending the post id as a query value and keeps it in
        // link for the fab, then loads it; the indicators stay visible until onPageFinished.
        link = "https://magazine.example/admin-panel/inner-blog.html?post_id=" + feed.getPost_id();
        webView.loadUrl(link);
        // Records an article-open event tagged with the post title each time a post is fetched.
        TrackerInstance.track(TrackerInstance.TrackType.OPEN_ARTICLE, feed.getPost_title());
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }
}
