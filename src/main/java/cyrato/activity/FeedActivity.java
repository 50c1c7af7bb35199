/*
 * Shows one post whose id was put in AppInstance beforehand. It builds a request Feed holding just
 * that id, calls getPost and passes the returned data to FeedView. The view's refresh indicator
 * goes on in onBefore and off after the reply.
 */
package cyrato.activity;

import android.view.View;

import cyrato.R;
import cyrato.instance.AppInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Feed;
import cyrato.view.FeedView;

public class FeedActivity extends BaseActivity {

    private FeedView feedView;

    @Override
    public void onCreate() {
        // Without a feed in AppInstance there is no post id to request, so the screen closes
        // before building any view.
        if (AppInstance.getInstance().getFeed() == null) {
            finish();
            return;
        }
        setFullScreenStatus();
        setStatusColorResource(R.color.fade);
        setContentView();
        getFeed();
    }

    @Override
    public View createViewObject() {
        return feedView = new FeedView(this);
    }

    private void getFeed() {
        // A fresh Feed is sent so the request body carries only post_id rather than the whole
        // stored object.
        Feed feed = new Feed();
        feed.setPost_id(AppInstance.getInstance().getFeed().getPost_id());
        context.oracle().getPost(new ResultInterface() {
            @Override
            public void onResult(String result) {
                Feed response = GSON.fromJson(result, Feed.class);
                if (response != null && response.getData() != null) {
                    feedView.fetch(response.getData());
                }
                // The refresh indicator is cleared 1000 ms after the reply, whether or not the
                // parsed data was usable.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        feedView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                feedView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                feedView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retry re-reads the post id from AppInstance, so it follows any change made there
                // meanwhile.
                getFeed();
            }

            @Override
            public void onBefore() {
                feedView.setRefreshing(true);
            }
        }, feed);
    }

}
