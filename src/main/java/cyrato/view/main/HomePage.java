/*
 * Builds the main activity's home screen as a view tree and fills it from three requests. The tree
 * is a status strip, a toolbar and a pull-to-refresh scroll that holds a banner slider and five
 * horizontal sections. fetch loads banners first; checkData then runs request type 0 (magazines,
 * feeding sections 0 to 2) and then type 1 (blogs, feeding sections 3 and 4), one at a time. Each
 * callback records its step in stateMap and calls checkData for the next. Section views are stored
 * by section number in listMap, headerMap and frameMap while they are built, and stay hidden at
 * zero alpha until their request returns posts.
 */
package cyrato.view.main;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.activity.DataListActivity;
import cyrato.activity.FeedActivity;
import cyrato.activity.MainActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.AppInstance;
import cyrato.lib.BaseView;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.AppSlider;
import cyrato.lib.ui.AppSwipeRefresh;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Banner;
import cyrato.model.Category;
import cyrato.model.Feed;
import cyrato.model.Filter;
import cyrato.model.Magazine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import static android.graphics.Color.DKGRAY;
import static android.graphics.Color.WHITE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class HomePage extends MainPage {

    /**
     * RecyclerView of each section, keyed 0 to 4; getData reads each one's Adaptor through this
     * map, so every section must be built before the first response arrives.
     */
    private HashMap<Integer, RecyclerView> listMap;
    /**
     * Heading of each section, keyed 0 to 4 by title(); getData fades these in, so each of the
     * five must be registered once.
     */
    private HashMap<Integer, AppText> headerMap;
    /**
     * Completed request steps: key -1 for banners, 0 and 1 for the two getData types. A key is
     * present once that step's response came back, even if it held no posts.
     */
    private HashMap<Integer, Boolean> stateMap;
    /**
     * Outer frame of each section, keyed 0 to 4, made visible together with the heading of the
     * same number.
     */
    private HashMap<Integer, View> frameMap;

    private AppSlider slider;
    private AppSwipeRefresh refresh;
    /**
     * Moving thumb of the progress bar under section 0; it is set in progressBar() before list(0)
     * adds the scroll listener that moves it.
     */
    private View progressSlide;

    public HomePage(MainActivity context) {
        super(context);

        listMap = new HashMap<>();
        headerMap = new HashMap<>();
        stateMap = new HashMap<>();
        frameMap = new HashMap<>();

        addView(status());
        addView(toolbar());
        addView(list());
    }

    private View status() {
        View status = new View(context);

        // This id is the anchor that the toolbar's RelativeLayout.BELOW rule points at.
        status.setId(45334353);
        status.setBackgroundColor(parseColor(R.color.colorAccent));

        if (isMaterial) {
            status.setLayoutParams(RelativeParams.get(MATCH_PARENT, context.getStatusBarSize()));
            status.setElevation(8);
        } else
            status.setLayoutParams(RelativeParams.get(MATCH_PARENT, 0));

        return status;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // below the toolbar
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));

        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        scroll.setSmoothScrollingEnabled(true);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        container.addView(slider());

        // Sections 1, 3 and 4 get a heading directly in the vertical container; sections 0 and 2
        // get theirs inside their own frames (card and dual card), so each section ends up with
        // exactly one title() call.
        for (int i = 0; i < 5; i++) {
            if (i != 0 && i != 2)
                container.addView(title(i));
            container.addView(listContainer(i));
        }

        scroll.addView(container);

        refresh.addView(scroll);

        return refresh;
    }

    private View slider() {
        slider = new AppSlider(context, AppSlider.Type.CARD);
        // Height comes from the slider's own getSize(), with a small top margin.
        slider.setLayoutParams(LinearParams.get(MATCH_PARENT, slider.getSize(), new int[]{0, small, 0, 0}));

        // Placeholder listener that ignores clicks; getSliders replaces it once banner data has
        // arrived.
        slider.setListener(new AppSlider.Listener() {
            @Override
            public void onClick(int position) {

            }
        });

        return slider;
    }

    private View toolbar() {
        AppToolbar header = new AppToolbar(context);
        // This id is what the refresh view's BELOW rule in list() points at.
        header.setId(99666201);
        // below the status view
        header.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.BELOW, 45334353L}));
        header.setBackgroundColor(parseColor(R.color.colorAccent));

        header.setButton(R.drawable.ic_menu, Gravity.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mainView.openDrawer();
            }
        });

        // Search button on the left, mirrored horizontally by the setScaleX(-1f) applied to the
        // view that setButton returns.
        header.setButton(R.mipmap.footer_search, Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.mainView.selectPage(AppFooter.FooterItem.SEARCH);
            }
        }).setScaleX(-1f);

        ImageView logo = new ImageView(context);
        logo.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.CENTER));
        logo.setImageResource(R.mipmap.logo_white);
        header.getContainer().addView(logo);

        return header;
    }

    /**
     * Sections 0 - 2 show magazines, sections 3 - 4 show articles.
     */
    private View listContainer(final int i) {

        FrameLayout container = new FrameLayout(context);

        switch (i) {
            // Vertical margins differ per section: 0 gets medium above, 1 medium below, 2 margin
            // above, 3 none, 4 margin below.
            case 0:
                container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, medium, 0, 0}));
                break;
            case 1:
                container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, medium}));
                break;
            case 2:
                container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));
                break;
            case 3:
                container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}));
                break;
            case 4:
                container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, margin}));
                break;
        }

        switch (i) {
            // Each section has its own background: 0 a rounded card plus the progress bar, 1 and 3
            // a primary-colored band with a square card, 2 the dual-card bars with its heading on
            // top, and 4 none, only the list.
            case 0:
                container.addView(cardView(i));
                container.addView(progressBar());
                break;
            case 1:
            case 3:
                container.setBackgroundColor(parseColor(R.color.colorPrimary));
                container.addView(cardView(i));
                break;
            case 2:
                container.addView(dualCard());
                container.addView(title(i));
                break;
        }

        // only the known sections get a list
        if (i >= 0 && i <= 4)
            container.addView(list(i));
        // Hidden and fully transparent until getData gets posts for this section and fades it in.
        container.setVisibility(View.GONE);
        container.setAlpha(0);

        frameMap.put(i, container);

        return container;
    }

    private View progressBar() {
        FrameLayout container = new FrameLayout(context);
        // The track is inset big + margin on both sides and pinned to the bottom; the scroll
        // listener in list(0) relies on those side insets when it works out how far the thumb can
        // travel.
        container.setLayoutParams(FrameParams.get(MATCH_PARENT, tiny, new int[]{big + margin, 0, big + margin, margin + medium}, Gravity.BOTTOM));
        if (isMaterial)
            container.setElevation(medium);

        FrameLayout track = new FrameLayout(context);
        track.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        track.setBackgroundColor(parseColor(R.color.colorPrimary));

        progressSlide = new View(context);
        // Thumb of width big, starting at the right end of the track; the scroll listener moves it
        // left with translationX.
        progressSlide.setLayoutParams(FrameParams.get(big, MATCH_PARENT, Gravity.RIGHT));
        progressSlide.setBackgroundColor(parseColor(R.color.fade_white));

        track.addView(progressSlide);

        container.addView(track);

        return container;
    }

    private View dualCard() {
        FrameLayout container = new FrameLayout(context);
        // Same height formula as the rounded cards in cardView plus an extra medium, so the top
        // and bottom bars frame the list laid over them.
        container.setLayoutParams(FrameParams.get(MATCH_PARENT, toPx(150) + big + big + margin + medium));

        container.addView(dualCardItem(true));
        container.addView(dualCardItem(false));

        return container;
    }

    private View dualCardItem(boolean top) {
        View item = new View(context);
        // Two bars of toolbar height, inset big at the sides, one pinned to the top and one to the
        // bottom of the shared frame.
        item.setLayoutParams(FrameParams.get(MATCH_PARENT, toolbar_size, new int[]{big, medium, big, medium}, top ? Gravity.TOP : Gravity.BOTTOM));

        if (isMaterial)
            item.setElevation(tiny);

        if (top)
            item.setBackgroundResource(R.drawable.dual_top);
        else
            item.setBackgroundResource(R.drawable.dual_bottom);

        return item;
    }

    private View cardView(int pos) {
        CardView card = new CardView(context);
        card.setCardBackgroundColor(WHITE);
        card.setCardElevation(tiny);

        switch (pos) {
            // Square cards for sections 1 and 3, inset big + medium on the right; section 3's is
            // taller (185 dp against 150 dp) before margin is added.
            case 1:
            case 3:
                card.setRadius(0f);

                card.setLayoutParams(FrameParams.get(MATCH_PARENT,
                        toPx(pos == 3 ? 185 : 150) + margin,
                        new int[]{0, small, big + medium, small}, Gravity.CENTER));
                break;

            case 0:
            case 2:
                // Rounded cards also host the section heading, which is why title() uses
                // FrameParams for sections 0 and 2.
                card.setRadius(medium + small);

                card.setLayoutParams(FrameParams.get(MATCH_PARENT,
                        toPx(150) + big + big + margin,
                        new int[]{big, medium, big, medium}, Gravity.CENTER));

                card.addView(title(pos));
                break;
        }

        return card;
    }

    private AppText title(int i) {
        AppText tv = new AppText(context);

        tv.setTextColor(DKGRAY);
        tv.setMaxLines(1);
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setTextColor(DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        tv.bold();

        // The layout params class matches the heading's parent: FrameParams for 0 and 2, which sit
        // inside frames, and LinearParams for 1, 3 and 4, which go straight into the vertical
        // container. Moving a heading to another parent means changing this too.
        switch (i) {
            case 0:
                tv.setLayoutParams(FrameParams.get(MATCH_PARENT, big + medium, new int[]{margin, 0, margin, 0}, Gravity.TOP));
                tv.setText("مجلات من");
                break;
            case 1:
                tv.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, margin, medium}));
                tv.setText("جدیدترین مجلات");
                break;
            case 2:
                tv.setLayoutParams(FrameParams.get(MATCH_PARENT, big + medium, new int[]{margin, medium, margin + big, 0}, Gravity.TOP));
                tv.setText("پربازدیدترین مجلات");
                tv.setTextColor(parseColor(R.color.colorPrimary));
                // Elevation lifts this heading so it draws above the section 2 list, which shares
                // its frame and also has elevation.
                if (isMaterial)
                    tv.setElevation(margin);
                break;
            case 3:
                tv.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, margin, medium}));
                tv.setText("جدیدترین مقالات");
                break;
            case 4:
                tv.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin + medium, margin, 0}));
                tv.setText("پر بازدیدترین مقالات هفته");
                break;
        }

        // Like the section frames, hidden at zero alpha until getData gets posts for this section.
        tv.setVisibility(View.GONE);
        tv.setAlpha(0);

        headerMap.put(i, tv);

        return tv;
    }

    private View list(int i) {

        FrameLayout container = new FrameLayout(context);

        // Padding around each list inside its frame; sections 1 and 3 share the same insets as
        // they share the same card style.
        switch (i) {
            case 0:
                container.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, big, 0, big}, Gravity.CENTER));
                break;
            case 1:
            case 3:
                container.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, medium, 0, medium}, Gravity.CENTER));
                break;
            case 2:
                container.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, big + medium, 0, big}, Gravity.CENTER));
                break;
            case 4:
                container.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, medium, 0, margin}, Gravity.CENTER));
                break;
        }

        if (isMaterial)
            container.setElevation(medium);

        RecyclerView lv = new RecyclerView(context);
        lv.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));
        lv.setHasFixedSize(true);

        switch (i) {
            case 0:
                // Every section scrolls horizontally with reverseLayout set, so items are laid out
                // from the end edge; each list starts empty and getData fills its Adaptor list.
                lv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
                lv.setAdapter(new Adaptor(context, new ArrayList<>(), Adaptor.Type.MAGAZINE_HORIZONTAL));
                break;
            case 1:
                // Two spans across a horizontal grid are two rows. The lookup makes item 0 span
                // both rows, so the first magazine is shown large and the rest stack two per
                // column.
                GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, true);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int pos) {
                        return pos == 0 ? 2 : 1;
                    }
                });
                lv.setLayoutManager(manager);
                lv.setAdapter(new Adaptor(context, new ArrayList<>(), Adaptor.Type.MAGAZINE_HOME));
                break;
            case 2:
                lv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
                lv.setAdapter(new Adaptor(context, new ArrayList<>(), Adaptor.Type.MAGAZINE_BIG));
                break;
            case 3:
                lv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
                lv.setAdapter(new Adaptor(context, new ArrayList<>(), Adaptor.Type.ARTICLE_HORIZONTAL));
                break;
            case 4:
                lv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
                lv.setAdapter(new Adaptor(context, new ArrayList<>(), Adaptor.Type.ARTICLE_BIG));
                break;
        }

        OverScrollDecoratorHelper.setUpOverScroll(lv, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        if (i == 0) {
            lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    try {
                        // These three values give the scroll position as a share of the scrollable
                        // length. Example: range 1000, extent 400, offset 150 gives 100 -
                        // 100*150/600 = 75; offset 0 gives 100 and offset 600 gives 0.
                        int offset = recyclerView.computeHorizontalScrollOffset();
                        int extent = recyclerView.computeHorizontalScrollExtent();
                        int range = recyclerView.computeHorizontalScrollRange();
                        final float rawPercentage = 100.0f - (100.0f * offset / (float) (range - extent));
                        final float percentage;
                        // Negative results, and NaN when the list fits (range equals extent), are
                        // clamped to 0.
                        if (rawPercentage < 0f || Float.isNaN(rawPercentage)) percentage = 0f;
                        else percentage = rawPercentage;

                        // The thumb is moved in a posted Runnable with duration 0, so the change
                        // is applied on the next pass of the view's message queue rather than
                        // inside the scroll callback.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The distance the thumb can travel: dimen[0] minus the track's
                                // two side insets (big + margin each) and the thumb's own width
                                // big. The translation is that distance times the percentage,
                                // negated, so at 100 the thumb sits fully left and at 0 at its
                                // starting right end.
                                int available = (int) (dimen[0] - big - big - margin - margin) - big;
                                progressSlide.animate().setDuration(0)
                                        .translationX(available * percentage / 100f * -1f);
                            }
                        });
                    } catch (Throwable t) {
                        // Any failure while computing or posting the position is only printed, and
                        // the scroll itself continues.
                        t.printStackTrace();
                    }
                }
            });
        }

        container.addView(lv);

        listMap.put(i, lv);

        return container;
    }

    @Override
    public void setRefreshing(boolean state) {
        // Keeps the base page state and the swipe spinner in step.
        super.setRefreshing(state);
        refresh.setRefreshing(state);
    }

    @Override
    public void fetch() {
        super.fetch();
        // Banners are loaded only once; after that, key -1 sends later fetches straight to
        // checkData, which requests only the steps that have not yet succeeded.
        if (stateMap.containsKey(-1)) checkData();
        else getSliders();
    }

    private void checkData() {
        // Runs at most one request per call: the first type from 0 and 1 with no stateMap entry.
        // Its callback calls checkData again, chaining 0 then 1.
        for (int i = 0; i < 2; i++)
            if (!stateMap.containsKey(i)) {
                getData(i);
                return;
            }

        // With both types recorded, nothing is requested and the spinner is cleared after one
        // second; a fetch at that point reloads nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 1000);
    }

    private void getData(final int type) {
        final ResultInterface callback = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {

                boolean loaded = false;

                // Type 0 parses a Magazine response and feeds sections 0 to 2. Any other type
                // parses a Feed response and feeds sections 3 and 4. An empty or unparsable body
                // leaves the lists as they were.
                if (type == 0) {
                    Magazine posts = BaseView.GSON.fromJson(result, Magazine.class);
                    if (posts != null && posts.getData() != null && posts.getData().getPosts() != null
                            && posts.getData().getPosts().length > 0) {
                        // Each section gets its own copy of the same posts, cleared first so
                        // repeated loads don't accumulate.
                        for (int i = 0; i < 3; i++) {
                            Adaptor adapter = (Adaptor) listMap.get(i).getAdapter();
                            adapter.list.clear();
                            Collections.addAll(adapter.list, posts.getData().getPosts());
                            if (i == 0)
                                Collections.sort(adapter.list, new Comparator<Magazine>() {
                                    @Override
                                    public int compare(Magazine p1, Magazine p2) {
                                        return Double.compare(p2.getMagazines_rate(), p1.getMagazines_rate());
                                    }
                                });
                            else if (i == 2)
                                Collections.sort(adapter.list, new Comparator<Magazine>() {
                                    @Override
                                    public int compare(Magazine p1, Magazine p2) {
                                        return Double.compare(p2.getRealPost_visit(), p1.getRealPost_visit());
                                    }
                                });
                            adapter.notifyDataSetChanged();
                        }

                        loaded = true;
                    }
                } else {
                    Feed posts = BaseView.GSON.fromJson(result, Feed.class);
                    if (posts != null && posts.getData() != null && posts.getData().getPosts() != null
                            && posts.getData().getPosts().length > 0) {

                        for (int i = 3; i < 5; i++) {
                            Adaptor adapter = (Adaptor) listMap.get(i).getAdapter();
                            adapter.list.clear();
                            Collections.addAll(adapter.list, posts.getData().getPosts());
                            // Section 3 keeps the response order; section 4 is sorted by visits,
                            // highest first.
                            if (i == 4)
                                Collections.sort(adapter.list, new Comparator<Feed>() {
                                    @Override
                                    public int compare(Feed p1, Feed p2) {
                                        return Double.compare(p2.getRealPost_visit(), p1.getRealPost_visit());
                                    }
                                });
                            adapter.notifyDataSetChanged();
                        }

                        loaded = true;
                    }
                }

                if (loaded) {
                    // Bounds pick the sections that belong to the type: type 0 gives 0, 1, 2 and
                    // type 1 gives 3, 4. Headers and frames fade in over 400 ms as they become
                    // visible.
                    for (int i = type == 0 ? 0 : 3; i < (type == 0 ? 3 : 5); i++) {
                        headerMap.get(i).animate().setDuration(400).alpha(1);
                        frameMap.get(i).animate().setDuration(400).alpha(1);
                        headerMap.get(i).setVisibility(View.VISIBLE);
                        frameMap.get(i).setVisibility(View.VISIBLE);
                    }
                }

                // Marked done even when no posts came back, so checkData moves on and later
                // fetches do not ask for this type again.
                stateMap.put(type, true);
                checkData();
            }

            @Override
            public void onError(String error) {
                // The callback itself is passed on; its onRetry repeats the request for the same
                // type. No stateMap entry is written, so a later fetch also retries this step.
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
                getData(type);
            }
        };

        // Both request types use Filter.full(); a type other than 0 or 1 sends no request, so its
        // callback never runs.
        Filter filter = Filter.full();
        switch (type) {
            case 0:
                context.oracle().getMyMagazines(callback, filter);
                break;
            case 1:
                context.oracle().getMostViewedBlogs(callback, filter);
                break;
        }

    }

    private void getSliders() {
        final ResultInterface callback = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                Banner banner = BaseView.GSON.fromJson(result, Banner.class);
                if (banner != null && banner.getData() != null && banner.getData().getBanners() != null) {
                    // The list is captured by the click listener below, so positions passed to
                    // onClick index into the banners of this response.
                    final ArrayList<Banner> list = new ArrayList<>();
                    Collections.addAll(list, banner.getData().getBanners());

                    slider.setData(list);
                    // With more than one banner the slider starts at index 1 instead of 0.
                    if (list.size() > 1)
                        slider.setCurrentItem(1);


                    slider.setListener(new AppSlider.Listener() {
                        @Override
                        public void onClick(int position) {
                            try {
                                Banner banner = list.get(position);
                                // A banner with a magazines_id opens the data list for the first
                                // category whose name matches it, ignoring case; if no category
                                // matches, the click does nothing. Otherwise a banner with a
                                // post_id opens that feed. A banner with neither is ignored.
                                if (!TextUtils.isEmpty(banner.getMagazines_id())) {
                                    for (Category category : UserInstance.getCategories(context))
                                        if (category != null)
                                            if (category.getMcategory_name().equalsIgnoreCase(banner.getMagazines_id())) {
                                                AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                                                AppInstance.getInstance().setCategory(category);
                                                context.redirect(DataListActivity.class);
                                                return;
                                            }
                                } else if(!TextUtils.isEmpty(banner.getPost_id())) {
                                    AppInstance.getInstance().setFeed(new Feed(banner.getPost_id()));
                                    context.redirect(FeedActivity.class);
                                }

                            } catch (Throwable t) {
                                // Any failure here, such as a bad position or a category without a
                                // name, is only printed, and the click is dropped.
                                t.printStackTrace();
                            }
                        }
                    });
                }

                // Recorded even when the response had no banners, so the chain goes on to the data
                // requests and banners are not asked for again.
                stateMap.put(-1, true);
                checkData();
            }

            @Override
            public void onError(String error) {
                // Unlike getData's handlers, the spinner is stopped before the error is shown; in
                // both cases the callback is handed over so onRetry can repeat the banner request.
                setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getSliders();
            }
        };

        context.oracle().getBanners(callback);
    }
}
