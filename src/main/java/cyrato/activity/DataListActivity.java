/*
 * Shows a list whose kind comes from AppInstance. The kind picks the API call and the response
 * model, and the parsed entries go to DataListView. The OFFLINE kind skips the network and lists
 * downloaded items from DownloadInstance instead. onActivityResult handles a language choice for a
 * magazine opened from that offline list, then redirects to the reader.
 */
package cyrato.activity;

import android.content.Intent;
import android.view.View;

import cyrato.R;
import cyrato.instance.AppInstance;
import cyrato.instance.DownloadInstance;
import cyrato.instance.TrackerInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Category;
import cyrato.model.Feed;
import cyrato.model.Filter;
import cyrato.model.Magazine;
import cyrato.model.Tags;
import cyrato.view.DataListView;

public class DataListActivity extends BaseActivity {

    /**
     * Only read in onActivityResult. It must be set before the language-choice result arrives, or
     * the result is ignored.
     */
    public Magazine currentMagazine;
    public DataType listType;

    private Category category;
    private DataListView listView;

    @Override
    public void onCreate() {
        if (AppInstance.getInstance().getDataListType() == null) {
            finish();
            return;
        }
        listType = AppInstance.getInstance().getDataListType();
        // TAG needs a category because sendRequest calls category.getTag() without a null check.
        // CATEGORY tolerates null and falls back to all magazines.
        if (listType == DataType.TAG && AppInstance.getInstance().getCategory() == null) {
            finish();
            return;
        }
        category = AppInstance.getInstance().getCategory();
        setStatusColorResource(R.color.colorAccent);
        // listView is assigned only inside createViewObject, so the view must be built before the
        // fetch or request below uses it.
        setContentView();
        if (listType != DataType.OFFLINE)
            sendRequest();
        else {
            // Offline lists are filled synchronously from stored downloads, with no refresh
            // spinner.
            listView.fetch(DownloadInstance.getAll(context));
        }
    }

    @Override
    public View createViewObject() {
        return listView = new DataListView(this);
    }

    private void sendRequest() {
        // One callback serves every online list type. onResult branches on listType to choose the
        // response model, and OFFLINE never reaches here.
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onResult(String result) {
                // TAG and FAVORITE responses share the Tags shape. ARTICLE uses Feed, and CATEGORY
                // falls through to the Magazine branch. Both of those read posts from data.
                if (listType == DataType.TAG) {
                    Tags tags = GSON.fromJson(result, Tags.class);
                    if (tags != null && tags.getData() != null)
                        listView.fetch(tags.getData());
                } else if (listType == DataType.FAVORITE) {
                    Tags tags = GSON.fromJson(result, Tags.class);
                    if (tags != null && tags.getData() != null)
                        listView.fetch(tags.getData());
                } else {
                    if (listType == DataType.ARTICLE) {
                        Feed feed = GSON.fromJson(result, Feed.class);
                        if (feed != null && feed.getData() != null && feed.getData().getPosts() != null)
                            listView.fetch(feed.getData().getPosts());
                    } else {
                        Magazine magazine = GSON.fromJson(result, Magazine.class);
                        if (magazine != null && magazine.getData() != null && magazine.getData().getPosts() != null)
                            listView.fetch(magazine.getData().getPosts());
                    }
                }
                // The spinner stops 1000 ms after any response, even one whose parsed data was
                // null and left the list unchanged.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                // Errors and lost connections stop the spinner at once, unlike the delayed stop on
                // success.
                showError(this, message);
                setRefreshing(false);
            }

            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retry re-sends with the same listType and category held by this activity.
                sendRequest();
            }
        };

        switch (listType) {
            case ARTICLE:
                oracle().getAllBlogs(resultInterface, Filter.full());
                break;

            case CATEGORY:
                Filter filter = Filter.full();
                if (category == null) {
                    // A null category means the unfiltered magazine list. Otherwise the name is
                    // copied into the filter and the category view is tracked.
                    oracle().getAllMagazines(resultInterface, Filter.full());
                } else {
                    filter.setMCategory_name(category.getMcategory_name());
                    oracle().getMagazineByCategory(resultInterface, filter);
                    TrackerInstance.track(TrackerInstance.TrackType.MAGAZINE_CAT, category.getMcategory_name());
                }
                break;

            case FAVORITE:
                oracle().getFavorites(resultInterface);
                break;

            case TAG:
                Filter tagFilter = Filter.full();
                tagFilter.setInput(category.getTag());
                oracle().searchByTag(resultInterface, tagFilter);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //------------- get downloaded language ----------------
        if (currentMagazine != null && listType == DataType.OFFLINE && resultCode == MagazineActivity.CHANGE_LANGUAGE && requestCode == REQUEST_CODE) {
            if (data != null && data.getAction() != null) {
                switch (data.getAction()) {
                    case "English":
                        AppInstance.getInstance().setContent(currentMagazine.getEnglish());
                        context.redirect(ReaderActivity.class);
                        break;

                    case "Persian":
                        AppInstance.getInstance().setContent(currentMagazine.getPersian());
                        context.redirect(ReaderActivity.class);
                        break;
                }
            }
        }
    }

    public enum DataType {CATEGORY, FAVORITE, TAG, ARTICLE, OFFLINE}
}
