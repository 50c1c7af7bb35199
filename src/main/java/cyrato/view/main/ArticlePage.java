/*
 * Builds the articles page: a header holding a row of category tabs, a pull-to-refresh two-column
 * grid of posts, and a thin progress bar under the header. fetch loads the categories through
 * context.oracle(), and its result builds one tab for all posts (a null category) and one tab for
 * each category. The first tab to be attached clicks itself, which highlights it and loads its
 * posts into the shared adaptor. tagMap, imgMap, init, categories and the swipeRefresh tag are
 * shared between tab building, tab clicks and loading, and setRefreshing drives both loading
 * indicators.
 */
package cyrato.view.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.activity.MainActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.TrackerInstance;
import cyrato.lib.BaseView;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.AppSwipeRefresh;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Category;
import cyrato.model.Feed;
import cyrato.model.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ArticlePage extends MainPage {

    /**
     * Keyed by Category, with a null key for the all-posts tab, which HashMap allows. A tab click
     * walks tagMap and reads imgMap with the same key, so tab() fills both maps together.
     */
    private HashMap<Category, ImageView> imgMap = new HashMap<>();
    private HashMap<Category, AppText> tagMap = new HashMap<>();

    private AppSwipeRefresh swipeRefresh;
    private ProgressBar progress;
    private LinearLayout layout;
    /**
     * Set by the first tab that reaches the window and never reset, so only that one tab clicks
     * itself.
     */
    private boolean init;

    /**
     * Null until the categories arrive. getArticles uses it to give each post its category colour.
     */
    private Category[] categories;
    private Adaptor adaptor;

    public ArticlePage(MainActivity context) {
        super(context);
        // Starts empty. Each article response replaces the contents of adaptor.list.
        adaptor = new Adaptor(context, new ArrayList<>(), Adaptor.Type.ARTICLE_GRID);

        // The list and the progress bar are laid out BELOW the header's id, so the header needs
        // that id before layout. The progress bar is added last, after the list.
        addView(header());
        addView(list());
        addView(progress());
    }

    private View progress() {
        // The horizontal style with indeterminate mode gives an animated bar whose height is small
        // + tiny.
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        if (isMaterial) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
            progress.setElevation(small);
        }
        // placed below the header
        progress.setLayoutParams(RelativeParams.get(MATCH_PARENT, small + tiny, new long[]{RelativeLayout.BELOW, 99666201L}));
        progress.setIndeterminate(true);
        return progress;
    }

    private View list() {
        swipeRefresh = new AppSwipeRefresh(context);
        // placed below the header
        swipeRefresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));

        RecyclerView listView = new RecyclerView(context);
        // Two columns. Position 0 spans both and every later item takes one, so five items lay out
        // as item 0 alone, then items 1 and 2, then items 3 and 4.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        listView.setLayoutManager(manager);
        listView.setHasFixedSize(true);
        listView.setAdapter(adaptor);

        swipeRefresh.addView(listView);
        return swipeRefresh;
    }

    private View header() {
        LinearLayout view = new LinearLayout(context);
        // list() and progress() use this same number as their RelativeLayout.BELOW anchor, so a
        // change here must be made in both places.
        view.setId(99666201);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));
        view.setBackgroundColor(Color.WHITE);

        // Only when isMaterial: a spacer the height of the status bar goes above the tabs, and the
        // header gets elevation.
        if (isMaterial) {
            view.setElevation(small);
            view.addView(status());
        }

        view.addView(tabs());
        return view;
    }

    private View tabs() {
        FrameLayout view = new FrameLayout(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT));
        scroll.setSmoothScrollingEnabled(true);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setVerticalScrollBarEnabled(false);

        // The tab strip. getTabs empties it and refills it on each categories response.
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        // 50dp minimum, so the strip keeps its height before any tabs exist.
        layout.setMinimumHeight(toPx(50f));

        scroll.addView(layout);

        view.addView(scroll);
        return view;
    }

    private View tab(final Category category, final int position) {
        FrameLayout layout = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // The all-posts tab is added first, so it is normally the one that clicks itself
                // here, which selects it and calls getArticles(null).
                if (!init) {
                    performClick();
                    init = true;
                }

                // A staggered fade-in from the alpha 0 set below. For example, the tab at position
                // 3 starts after 300ms and is fully shown at 600ms.
                animate().setStartDelay(position * 100).setDuration(300).alpha(1);
            }
        };
        layout.setLayoutParams(LinearParams.get(WRAP_CONTENT, toPx(50f)));

        AppText textView = new AppText(context);
        textView.setTextColor(Color.GRAY);
        textView.setMaxLines(1);
        textView.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.CENTER);
        // The text is padded with five spaces on each side to widen the tap area, and a null
        // category shows the fixed all-posts label.
        textView.setText("     " + (category == null ? "همه" : category.getCategory_name()) + "     ");


        ImageView imageView = new ImageView(context);
        // The marker is a square of medium + tiny, centred at the bottom. Its negative bottom
        // margin of tiny + line pushes it partly past the tab's lower edge.
        imageView.setLayoutParams(FrameParams.get(medium + tiny, medium + tiny, new int[]{0, 0, 0, -(tiny + line)}, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        imageView.setImageResource(R.mipmap.ic_marker);
        imageView.setVisibility(View.INVISIBLE);
        if (category != null) {
            // If reading or applying the colour throws anything, the trace is printed and the
            // marker keeps its untinted image.
            try {
                imageView.setColorFilter(category.getColor());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        layout.addView(textView);
        layout.addView(imageView);
        layout.setBackgroundResource(selectableBackground());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Categories are compared with ==, so only the exact instance this tab was built
                // with counts as selected. That tab gets a visible marker and bold text in its
                // colour (colorPrimary for the all-posts tab). Every other tab goes back to gray,
                // regular text.
                for (Category key : tagMap.keySet()) {
                    AppText text = tagMap.get(key);
                    ImageView img = imgMap.get(key);

                    if (key == category) {
                        img.setVisibility(VISIBLE);
                        text.bold();
                        text.setTextColor(key == null ? parseColor(R.color.colorPrimary) : key.getColor());
                    } else {
                        img.setVisibility(INVISIBLE);
                        text.regular();
                        text.setTextColor(Color.GRAY);
                    }
                }

                getArticles(category);
            }
        });

        // The tab is registered before it is returned and attached, so it is already in the maps
        // when its own click fires.
        tagMap.put(category, textView);
        imgMap.put(category, imageView);
        layout.setAlpha(0);

        return layout;
    }

    private View status() {
        View view = new View(context);
        // The height comes from context.getStatusBarSize().
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, context.getStatusBarSize()));
        return view;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        swipeRefresh.setRefreshing(refreshing);
        // The swipe spinner always follows refreshing. The top bar shows only while the tag is
        // null, that is, before tabs are built, but it is hidden on any false. So once tabs exist,
        // loading articles shows just the swipe spinner.
        if (swipeRefresh.getTag() == null || !refreshing)
            progress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    @Override
    public void fetch() {
        super.fetch();
        // A non-null tag means the tabs were already built, so later fetch calls do not load the
        // categories again.
        if (swipeRefresh.getTag() != null) return;

        getTabs();
    }

    private void getTabs() {
        context.oracle().getBlogCategories(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                // The strip is cleared before parsing, so an empty or incomplete response leaves
                // no tabs and stops refreshing.
                layout.removeAllViews();

                Category category = BaseView.GSON.fromJson(json, Category.class);
                if (category == null
                        || category.getData() == null
                        || category.getData().getCategories() == null) {
                    setRefreshing(false);
                    return;
                }

                // The all-posts tab takes position 0, and the categories take 1 to n for the
                // fade-in delays.
                layout.addView(tab(null, 0));

                categories = category.getData().getCategories();
                int i = 1;
                for (Category temp : categories) {
                    layout.addView(tab(temp, i++));
                }

                // Marks the tabs as built. Refreshing is not cleared here; the article load
                // started by the self-clicking tab turns it off.
                swipeRefresh.setTag("View");
            }

            @Override
            public void onError(String errorResult) {
                showError(this, errorResult);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retrying runs the whole category request again with a new callback.
                getTabs();
            }
        });
    }

    private void getArticles(final Category category) {
        Filter filter = Filter.full();
        // A category name is added to the filter only when a specific category is chosen.
        if (category != null) filter.setCategory_name(category.getCategory_name());

        ResultInterface callback = new ResultInterface() {

            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                // The list is cleared before parsing, so a bad response leaves an empty grid once
                // the adaptor is notified.
                adaptor.list.clear();

                Feed feed = BaseView.GSON.fromJson(json, Feed.class);
                if (feed != null
                        && feed.getData() != null
                        && feed.getData().getPosts() != null) {
                    for (Feed temp : feed.getData().getPosts()) {
                        if (categories != null) {
                            // Each post is matched to the loaded categories by name, ignoring
                            // case, so a post named "News" takes the colour of a category named
                            // "news". If several categories match, the last one wins, and a post
                            // with no match keeps its colour.
                            for (Category categ : categories) {
                                if (temp.getCategory_name() != null && categ.getCategory_name() != null
                                        && temp.getCategory_name().equalsIgnoreCase(categ.getCategory_name())) {
                                    temp.setCategory_color(categ.getColor());
                                }
                            }
                        }
                    }

                    Collections.addAll(adaptor.list, feed.getData().getPosts());
                }
                adaptor.notifyDataSetChanged();

                // Refreshing ends 1500ms after the grid updates, so the spinner stays visible
                // briefly even after a fast response.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1500);
            }

            @Override
            public void onError(String errorResult) {
                showError(this, errorResult);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getArticles(category);
            }
        };

        // A null category loads all posts. A specific category loads through getBlogByCategory and
        // also records a tracking event with the category name.
        if (category == null) {
            context.oracle().getAllBlogs(callback, filter);
        } else {
            context.oracle().getBlogByCategory(callback, filter);
            TrackerInstance.track(TrackerInstance.TrackType.ARTICLE_CAT, category.getCategory_name());
        }
    }
}
