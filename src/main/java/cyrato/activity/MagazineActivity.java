/*
 * Shows one magazine taken from AppInstance: on create it loads that magazine's details, then the
 * magazines in the same category, and passes each reply to the MagazineView. The two requests run
 * one after the other, so the refresh indicator stays on from the first request until a second
 * after the category list arrives, or until either request fails. Favorite toggles, and results
 * from activities started with request code 2033, update the view or the shared content and can
 * open the reader.
 */
package cyrato.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import cyrato.instance.AppInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Filter;
import cyrato.model.Magazine;
import cyrato.view.MagazineView;

public class MagazineActivity extends BaseActivity {

    /**
     * Result code a child activity returns with the chosen language as the Intent action; handled
     * in onActivityResult.
     */
    public static final int CHANGE_LANGUAGE = 2685;
    private MagazineView magazineView;

    @Override
    public void onCreate() {
        // Every request below reads the selected magazine from AppInstance, so without one the
        // activity closes before building any view.
        if (AppInstance.getInstance().getMagazine() == null) {
            finish();
            return;
        }
        setFullScreenStatus();
        setStatusColor(Color.TRANSPARENT);
        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        magazineView = new MagazineView(this);
        return magazineView;
    }

    private void sendRequest() {
        // A new Magazine carrying only the id is the request body, so the shared magazine object
        // is not changed by the request.
        Magazine magazine = new Magazine();
        magazine.setMagazines_id(AppInstance.getInstance().getMagazine().getMagazines_id());
        oracle().getMagazine(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Magazine temp = GSON.fromJson(result, Magazine.class);
                // Details reach the view only when every level of the reply is present, but
                // getSimilar runs either way, so a partial reply still fills the category list.
                if (temp != null && temp.getData() != null && temp.getData().getMagazine() != null) {
                    magazineView.setExtra(temp.getData().getMagazine(), temp.getData().getIsFavorite());
                }
                getSimilar();
            }

            @Override
            public void onError(String error) {
                // On error the chain stops here; getSimilar is not called, so the category list
                // stays empty unless a retry succeeds.
                showError(this, error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        }, magazine);
    }

    private void getSimilar() {
        final Filter filter = Filter.full();
        // The category name comes from the magazine in AppInstance, not from the details just
        // fetched.
        filter.setMCategory_name(AppInstance.getInstance().getMagazine().getMcategory_name());
        oracle().getMagazineByCategory(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                magazineView.fetch(result);
                // The indicator is turned off one second after the list is handed to the view, not
                // at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                showError(this, error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getSimilar();
            }
        }, filter);
    }

    /**
     * Only the id is sent; on success the passed magazine's flag is flipped locally, 0 becoming 1
     * and any other value becoming 0.
     */
    public void setFavorite(final Magazine magazine) {
        Magazine temp = new Magazine();
        temp.setMagazines_id(magazine.getMagazines_id());
        oracle().setFavorite(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                magazine.setIsFavorite(magazine.getIsFavorite() == 0 ? 1 : 0);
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
                setFavorite(magazine);
            }
        }, temp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three branches need request code 2033: RESULT_OK refreshes the view, result code 1
        // opens the subscription sliding view, and CHANGE_LANGUAGE picks content by the returned
        // action.
        if (resultCode == RESULT_OK && requestCode == 2033) {
            magazineView.fetch();
        } else if (resultCode == 1 && requestCode == 2033) {
            showSliding(ViewManager.Type.Subscription);
        } else if (resultCode == CHANGE_LANGUAGE && requestCode == 2033) {
            // A missing Intent or action is ignored, and an action other than "English" or
            // "Persian" matches no case and does nothing.
            if (data == null || data.getAction() == null) return;
            switch (data.getAction()) {
                case "English":
                    // The content is stored in AppInstance before redirecting because
                    // ReaderActivity closes at once when no content is set.
                    AppInstance.getInstance().setContent(magazineView.magazine.getEnglish());
                    context.redirect(ReaderActivity.class);
                    break;
                case "Persian":
                    AppInstance.getInstance().setContent(magazineView.magazine.getPersian());
                    context.redirect(ReaderActivity.class);
                    break;
            }

        }
    }

    @Override
    public void updateActivity() {
        super.updateActivity();

        // magazineView stays null until createViewObject runs, so the check avoids calling into a
        // view that does not exist yet.
        if (magazineView != null) {
            magazineView.reCheckUser();
        }
    }
}
