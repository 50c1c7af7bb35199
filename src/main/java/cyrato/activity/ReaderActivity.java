/*
 * Displays the content held in AppInstance for the magazine held in AppInstance, first
 * initialising the content with that magazine and the context. Rotating the screen switches the
 * ReaderView between landscape and portrait modes, changePage hands new Content to the view, and
 * favoriteAction toggles the magazine's favorite on the server and sets the result to RESULT_OK.
 */
package cyrato.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;

import cyrato.instance.AppInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Content;
import cyrato.model.Magazine;
import cyrato.view.ReaderView;

public class ReaderActivity extends BaseActivity {

    private ReaderView readerView;

    @Override
    public void onCreate() {
        // Both the magazine and the content must be set, as MagazineActivity does before
        // redirecting here; otherwise the activity closes.
        if (AppInstance.getInstance().getMagazine() == null || AppInstance.getInstance().getContent() == null) {
            finish();
            return;
        }

        // The content is initialised before setContentView, so it is ready before the view is
        // built.
        AppInstance.getInstance().getContent().init(AppInstance.getInstance().getMagazine(), context);

        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        setContentView();
    }

    @Override
    public View createViewObject() {
        readerView = new ReaderView(this);
        return readerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (readerView != null) {
            // Orientations other than landscape or portrait leave the mode unchanged.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                readerView.setMode(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                readerView.setMode(false);
            }
        }
    }

    public void changePage(Content content) {
        if (readerView != null) {
            readerView.fetch(content);
        }
    }

    public void favoriteAction(final Magazine magazine) {
        Magazine temp = new Magazine();
        temp.setMagazines_id(magazine.getMagazines_id());
        oracle().setFavorite(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                magazine.setIsFavorite(magazine.getIsFavorite() == 0 ? 1 : 0);
                // MagazineActivity refetches its view when it receives RESULT_OK for request code
                // 2033.
                setResult(RESULT_OK);
            }

            @Override
            public void onError(String error) {
                showError(this, error);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                favoriteAction(magazine);
            }
        }, temp);
    }

    @Override
    public void updateActivity() {
        super.updateActivity();
    }
}
