/*
 * Builds the search tab of the main screen in code: a collapsing header with a text field and a
 * three-way language toggle, above a swipe-refresh scroll area holding a horizontal article list,
 * a horizontal magazine list and an empty-state holder. On first fetch it loads all blogs, then
 * all magazines, calling fetch() again after each result until both flags are set, and then shows
 * the browse layout. Typing or switching the toggle runs search(), which cancels any running
 * search and fills both adaptor lists from the response. filterResults() then trims magazines by
 * language, and setState() decides which blocks, counters and links are visible.
 */
package cyrato.view.main;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import cyrato.R;
import cyrato.activity.DataListActivity;
import cyrato.activity.MainActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.AppInstance;
import cyrato.lib.BaseView;
import cyrato.lib.oracle.Rest;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.AppHolder;
import cyrato.lib.ui.AppSwipeRefresh;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.CoordinatorParams;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppEditText;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Feed;
import cyrato.model.Filter;
import cyrato.model.Magazine;
import cyrato.model.Search;
import cyrato.view.custom.toggle.BaseToggleSwitch;
import cyrato.view.custom.toggle.ToggleSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Every child view is created once, from the constructor. editText, toggleSwitch, both adaptors,
 * both boxes and the three maps are filled during that build, so search(), setState() and the
 * network callbacks rely on it having finished.
 */
public class SearchPage extends MainPage {
    /**
     * Modes match the toggle positions handled in the selector listener: 0 is ENGLISH, 1 is ALL
     * and 2 is PERSIAN. ALL, the default, keeps every magazine.
     */
    public enum SearchMode { ALL , PERSIAN , ENGLISH }

    /**
     * Pixel height of the expanded app bar, worked out once in the constructor.
     */
    private int height;
    /**
     * Full magazine list from the last successful load. search() copies it back into the adaptor
     * when the query is cleared. It starts as an empty array rather than null.
     */
    private Magazine[] magazines = new Magazine[0];
    /**
     * Each flag is set when its initial load returns a result. fetch() uses them to step to the
     * next load, and search() only restores the cached lists when both are set.
     */
    private boolean fetchedBlogs , fetchedMags;
    /**
     * Handle of the latest search request. Loads and searches cancel it first if it is still
     * running.
     */
    private Rest rest;
    private AppHolder holder;
    private Feed[] blogs = new Feed[0];
    private ToggleSwitch toggleSwitch;
    private SearchMode currentMode = SearchMode.ALL;
    private Adaptor magazineAdaptor , blogAdaptor;
    /**
     * Last app bar state applied to the toggle colours, so the offset listener restyles only when
     * the bar moves between expanded and collapsed.
     */
    private boolean isExpanded = true;
    private AppEditText editText;
    private ImageView icon;
    private ProgressBar progressBar;
    private LinearLayout articleBox , magazineBox;
    /**
     * Each of these maps is keyed by isArticle: true holds the article block's view and false the
     * magazine block's. The maps are filled while the blocks are built, and setState() reads both
     * entries of all three.
     */
    private HashMap<Boolean , AppText> counterMap = new HashMap<>();
    private HashMap<Boolean , AppText> moreMap = new HashMap<>();
    private HashMap<Boolean , View> chevronMap = new HashMap<>();
    private AppSwipeRefresh refresh;

    public SearchPage(MainActivity context) {
        super(context);
        // Nine sixteenths of dimen[0], truncated. For example, 1080 gives 607.5, which the cast
        // makes 607.
        height = (int) (dimen[0] * 9f / 16f);
        addView(coordinator());
    }

    private View coordinator() {
        CoordinatorLayout parent = new CoordinatorLayout(context);
        parent.setLayoutParams(RelativeParams.get(MATCH_PARENT , MATCH_PARENT));
        parent.addView(header());
        parent.addView(list());
        return parent;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior places this view below the app bar and ties its scrolling to the
        // bar's collapse.
        refresh.setLayoutParams(CoordinatorParams.get(MATCH_PARENT , WRAP_CONTENT , new AppBarLayout.ScrollingViewBehavior()));
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT , WRAP_CONTENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT , WRAP_CONTENT));
        // The top and bottom spacers are each a full-width gap of height big. The article block
        // comes before the magazine block, with the empty-state holder last.
        content.addView(space());
        content.addView(block(true));
        content.addView(block(false));
        content.addView(holder());
        content.addView(space());
        scrollView.addView(content);
        refresh.addView(scrollView);
        return refresh;
    }

    private View holder() {
        // Empty-state view. setState() shows it only when both lists are empty.
        holder = new AppHolder(context , "مقاله و مجله ای یافت نشد");
        holder.setLayoutParams(LinearParams.get(WRAP_CONTENT , WRAP_CONTENT , Gravity.CENTER_HORIZONTAL));
        return holder;
    }

    private View block(boolean isArticle) {
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT));
        block.addView(header(isArticle));
        block.addView(list(isArticle));
        if(isArticle)
            articleBox = block;
        else
            magazineBox = block;
        // Hidden until setState() finds at least one item for this block.
        block.setVisibility(GONE);
        return block;
    }

    private View list(boolean isArticle) {
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT , Gravity.CENTER));
        if(isMaterial) parent.setElevation(medium);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(FrameParams.get(MATCH_PARENT , WRAP_CONTENT , Gravity.CENTER));
        // reverseLayout is true, so the first item sits at the right end and the row scrolls
        // toward the left.
        list.setLayoutManager(new LinearLayoutManager(context , LinearLayoutManager.HORIZONTAL , true));
        list.setHasFixedSize(true);
        // Each branch stores its adaptor in the matching field: articles use ARTICLE_SEARCH and
        // magazines use MAGAZINE_HORIZONTAL. The lists start empty and are filled by the load and
        // search callbacks.
        if(isArticle)
            list.setAdapter(blogAdaptor = new Adaptor(context , new ArrayList<>() , isArticle ? Adaptor.Type.ARTICLE_SEARCH : Adaptor.Type.MAGAZINE_HORIZONTAL));
        else
            list.setAdapter(magazineAdaptor = new Adaptor(context , new ArrayList<>() , isArticle ? Adaptor.Type.ARTICLE_SEARCH : Adaptor.Type.MAGAZINE_HORIZONTAL));
        // Adds elastic over-scroll at the list's horizontal ends.
        OverScrollDecoratorHelper.setUpOverScroll(list , OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        // The progress bar is added before the list, so the list draws over it. It is created GONE
        // and not kept in a field.
        parent.addView(progress(isArticle));
        parent.addView(list);
        return parent;
    }

    private View progress(boolean isArticle) {
        ProgressBar progress = new ProgressBar(context);
        progress.setLayoutParams(FrameParams.get(WRAP_CONTENT , WRAP_CONTENT , Gravity.CENTER));
        progress.setVisibility(GONE);
        return progress;
    }

    private View header(boolean isArticle) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT , new int[]{margin , medium , margin - tiny , 0}));
        View divider = new View(context);
        // Thin vertical bar, tiny + 1 px wide and 25 dp tall, centred vertically and coloured with
        // the primary colour.
        divider.setLayoutParams(LinearParams.get(tiny + 1 , toPx(25) , new int[]{medium , medium , tiny , medium} , Gravity.CENTER_VERTICAL));
        divider.setBackgroundColor(parseColor(R.color.colorPrimary));
        if(isMaterial) divider.setElevation(line);
        // The row's children in order are the chevron, the small "all" link, the counter, a
        // spacer, the bold section title and the divider. Only the title and the divider are
        // visible from the start.
        container.addView(chevron(isArticle));
        container.addView(title(isArticle , false));
        container.addView(counter(isArticle));
        container.addView(spaceH());
        container.addView(title(isArticle , true));
        container.addView(divider);
        return container;
    }

    private View chevron(boolean isArticle) {
        int length = toPx(17);
        ImageView chevron = new ImageView(context);
        chevron.setLayoutParams(LinearParams.get(length , length , new int[]{0 , 0 , 0 , 0} , Gravity.CENTER_VERTICAL));
        chevron.setImageResource(R.mipmap.ic_back);
        chevron.setVisibility(GONE);
        // Stored so setState() can show it in browse mode and attach the navigation click.
        chevronMap.put(isArticle , chevron);
        return chevron;
    }

    private View counter(boolean isArticle) {
        AppText counter = new AppText(context);
        // Square of margin + small px. Its oval background turns it into a coloured circle badge.
        counter.setLayoutParams(LinearParams.get(margin + small , margin + small , new int[]{medium , medium , medium , medium} , Gravity.CENTER_VERTICAL));
        if(isMaterial) counter.setElevation(tiny);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(R.color.colorPrimary));
        drawable.setShape(GradientDrawable.OVAL);
        counter.setBackgroundDrawable(drawable);
        counter.setMaxLines(1);
        counter.setTextColor(Color.WHITE);
        counter.bold();
        counter.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 11);
        counter.setGravity(Gravity.CENTER);
        // Placeholder text from nextInt(100) + 1, a value from 1 to 100. setState(true) overwrites
        // it with the real count before the badge is first shown.
        counter.setText(context.formatPrice(new Random().nextInt(100) + 1));
        counter.setVisibility(GONE);
        counterMap.put(isArticle , counter);
        return counter;
    }

    private View title(boolean isArticle , boolean hasBold) {
        AppText title = new AppText(context);
        title.setLayoutParams(LinearParams.get(WRAP_CONTENT , WRAP_CONTENT , Gravity.CENTER_VERTICAL));
        title.setMaxLines(1);
        title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // With hasBold, the view is the block's always-visible heading. Otherwise it is the small
        // "all" link, kept in moreMap and hidden until browse mode.
        if(hasBold) {
            title.setTextColor(Color.BLACK);
            title.bold();
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
            title.setText(isArticle ? "مقالات یافت شده" : "مجلات یافت شده");
        } else {
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 11);
            title.setText("همه");
            title.setVisibility(GONE);
            moreMap.put(isArticle , title);
        }
        return title;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT , big));
        return space;
    }

    private View header() {
        AppBarLayout layout = new AppBarLayout(context);
        // The expanded bar is as tall as the computed height.
        layout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT , height , new AppBarLayout.Behavior()));
        layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout , int verticalOffset) {
                // Skips offsets reported while no switch has been built yet.
                if(toggleSwitch == null) return;
                // An offset of 0 means fully expanded. Any other value counts as collapsed, so the
                // restyle happens as soon as the bar starts to move.
                if (verticalOffset == 0) {
                    if(!isExpanded) {
                        //EXPANDED
                        toggleSwitch.setActiveBgColor(parseColor(R.color.colorPrimary));
                        toggleSwitch.setActiveTextColor(Color.WHITE);
                        isExpanded = true;
                        // Re-selects the position that is already checked after the colour change.
                        // This is the step the listener uses to show the new active colours.
                        toggleSwitch.setCheckedTogglePosition(toggleSwitch.getCheckedTogglePosition());
                    }
                } else {
                    if (isExpanded) {
                        //collapse
                        toggleSwitch.setActiveBgColor(parseColor(R.color.white));
                        // Opaque dark grey gives readable text on the white active background used
                        // while collapsed.
                        toggleSwitch.setActiveTextColor(Color.DKGRAY);
                        isExpanded = false;
                        toggleSwitch.setCheckedTogglePosition(toggleSwitch.getCheckedTogglePosition());
                    }
                }
            }
        });
        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT , MATCH_PARENT);
        // SCROLL lets content scrolling move the bar. EXIT_UNTIL_COLLAPSED stops it at its minimum
        // height, which keeps the pinned toolbar on screen.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(params);
        // Once collapsed, the primary-colour scrim fades in over 200 ms to cover the background
        // image.
        collapsingToolbarLayout.setScrimAnimationDuration(200);
        collapsingToolbarLayout.setContentScrimResource(R.color.colorPrimary);
        AppToolbar toolbar = new AppToolbar(context);
        // The toolbar is twice toolbar_size tall so it fits both the input and the selector. It is
        // pinned to the bottom, and on material devices it is pushed below the status bar.
        CollapsingToolbarLayout.LayoutParams toolbarParams = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT , (int) (toolbar_size * 2f));
        toolbarParams.setMargins(0 , isMaterial ? context.getStatusBarSize() : 0 , 0 , 0);
        toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        toolbarParams.gravity = Gravity.BOTTOM;
        toolbar.setLayoutParams(toolbarParams);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // The search input and selector live inside the toolbar, so they stay visible after the
        // bar collapses.
        toolbar.getContainer().addView(searchBar());
        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        CollapsingToolbarLayout.LayoutParams backgroundParams = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT , MATCH_PARENT);
        // Parallax mode makes the background image scroll more slowly than the bar as it
        // collapses.
        backgroundParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        background.setLayoutParams(backgroundParams);
        background.setImageResource(R.mipmap.search_background);
        collapsingToolbarLayout.addView(background);
        collapsingToolbarLayout.addView(toolbar);
        layout.addView(collapsingToolbarLayout);
        return layout;
    }

    private View searchBar() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(FrameParams.get(MATCH_PARENT , MATCH_PARENT));
        // The same spacer is placed above, between and below the input and the selector.
        container.addView(spaceV());
        container.addView(searchInput());
        container.addView(spaceV());
        container.addView(selector());
        container.addView(spaceV());
        return container;
    }

    private View selector() {
        FrameLayout parent = new FrameLayout(context);
        // The frame draws only a rounded white outline, leaving the switch's own backgrounds to
        // show through.
        parent.setLayoutParams(LinearParams.get(MATCH_PARENT , WRAP_CONTENT , new int[]{medium + big , small , medium + big , medium} , Gravity.CENTER));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(margin);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(line , parseColor(R.color.white));
        parent.setBackground(drawable);
        if(isMaterial) parent.setElevation(tiny);
        // Scales the whole selector to 80% around its centre without changing its layout size.
        parent.setScaleX(0.8f);
        parent.setScaleY(0.8f);
        toggleSwitch = new ToggleSwitch(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Selects the middle position, ALL, once the switch is on screen. Since
                // currentMode already starts as ALL, the listener's equality check returns early
                // and no search is started.
                toggleSwitch.setCheckedTogglePosition(1);
            }
        };
        toggleSwitch.setLayoutParams(FrameParams.get(MATCH_PARENT , WRAP_CONTENT , new int[]{line , line , line , line} , Gravity.CENTER));
        toggleSwitch.setTextSize(toPx(14));
        toggleSwitch.setActiveBgColor(parseColor(R.color.colorPrimary));
        toggleSwitch.setActiveTextColor(Color.WHITE);
        toggleSwitch.setCornerRadius(margin);
        toggleSwitch.setInactiveBgColor(Color.TRANSPARENT);
        toggleSwitch.setToggleWidth(toPx(80));
        toggleSwitch.setInactiveTextColor(parseColor(R.color.white));
        toggleSwitch.setSeparatorColor(Color.TRANSPARENT);
        toggleSwitch.setToggleWidth(0);
        // Label order decides the position numbers: index 0 maps to ENGLISH, 1 to ALL and 2 to
        // PERSIAN in the switch below.
        ArrayList<String> labels = new ArrayList<>();
        labels.add("انگلیسی");
        labels.add("همه");
        labels.add("فارسی");
        toggleSwitch.setLabels(labels);
        toggleSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                // Only the newly checked position is handled. The event for the position being
                // unchecked is ignored.
                if(isChecked) {
                    SearchMode searchMode = null;
                    switch (position) {
                        case 0: //english
                            searchMode = SearchMode.ENGLISH;
                            break;
                        case 1: //all
                            searchMode = SearchMode.ALL;
                            break;
                        case 2: //persian
                            searchMode = SearchMode.PERSIAN;
                            break;
                    }
                    // Selecting the mode that is already active does nothing, so repeated taps
                    // send no extra requests.
                    if(currentMode == searchMode) return;
                    currentMode = searchMode;
                    // Re-runs the current text under the new mode. With an empty field, search()
                    // restores the cached lists and filters them instead of sending a request.
                    search(editText.getText().toString());
                }
            }
        });
        parent.addView(toggleSwitch);
        return parent;
    }

    private View searchInput() {
        FrameLayout header = new FrameLayout(context);
        header.setLayoutParams(LinearParams.get(MATCH_PARENT , toPx(35) , new int[]{big , medium , big , small}));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(margin);
        header.setBackground(drawable);
        if(isMaterial) header.setElevation(tiny);
        editText = new AppEditText(context);
        editText.setLayoutParams(FrameParams.get(MATCH_PARENT , MATCH_PARENT));
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setSingleLine();
        editText.setMaxLines(1);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 11);
        editText.setHint("جستجو در مقالات و مجلات ...");
        // The wide left padding keeps text clear of the search icon and spinner, which overlap at
        // the left edge.
        editText.setPadding(big + margin , 0 , margin , 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is shown bold at 13 dp. An empty field goes back to regular 11
                // dp, so the hint keeps the smaller style.
                if(s.length() >  0) {
                    editText.bold();
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 13);
                } else {
                    editText.regular();
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 11);
                }
                // Every edit starts a search, and search() cancels any previous request that is
                // still running.
                search(s.toString());
            }
        });

        icon = new ImageView(context);
        icon.setImageResource(R.mipmap.ic_search);
        // Mirrors the search icon horizontally.
        icon.setScaleX(-1);
        icon.setLayoutParams(FrameParams.get(margin , margin , new int[]{medium , 0 , 0 , 0} , Gravity.LEFT | Gravity.CENTER_VERTICAL));

        progressBar = new ProgressBar(context , null , android.R.attr.progressBarStyleSmall);
        progressBar.setLayoutParams(FrameParams.get(WRAP_CONTENT , WRAP_CONTENT , new int[]{medium , 0 , 0 , 0} , Gravity.LEFT | Gravity.CENTER_VERTICAL));
        if(isMaterial) progressBar.setIndeterminateTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
        // Hidden with alpha 0 rather than GONE, so it stays laid out in the icon's spot.
        // setRefreshing() swaps the two by alpha.
        progressBar.setAlpha(0);

        header.addView(editText);
        header.addView(icon);
        header.addView(progressBar);

        return header;
    }

    /**
     * noState is true for searches: the small spinner in the input then replaces the icon while
     * loading, and the icon returns when done. In every case the swipe-refresh indicator follows
     * isRefreshing.
     */
    public void setRefreshing(boolean isRefreshing , boolean noState) {
        if(noState) {
            progressBar.setAlpha(isRefreshing ? 1 : 0);
            icon.setAlpha(isRefreshing ? 0 : 1);
        }
        refresh.setRefreshing(isRefreshing);
    }

    @Override
    public void fetch() {
        // The parent's fetch runs first. After that, each call performs at most one step: a load,
        // or, once both loads are done, the switch to browse mode.
        super.fetch();
        // Blogs load first. Their onResult sets fetchedBlogs and calls fetch() again, which moves
        // on to the magazines. A failed load breaks the chain until its onRetry runs.
        if(!fetchedBlogs) {
            getBlogs();
            return;
        }
        if(!fetchedMags) {
            getMagazines();
            return;
        }
        // Both lists are loaded, so browse mode is shown. The pull-to-refresh indicator is cleared
        // 1500 ms later without touching the icon or spinner.
        setState(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false , false);
            }
        } , 1500);
    }

    private void getMagazines() {
        // Cancels a running search first, so its results cannot overwrite the lists being loaded.
        if(rest != null && !rest.isCanceled())
            rest.cancel();
        Filter filter = Filter.full();
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                // noState is false here: only the swipe-refresh indicator shows, and the input's
                // icon stays as it is.
                setRefreshing(true , false);
            }

            @Override
            public void onResult(String result) {
                // Cleared before parsing. If the response is null or lacks data or posts, the list
                // stays empty, but the load still counts as done.
                magazineAdaptor.list.clear();
                Magazine magazine = BaseView.GSON.fromJson(result , Magazine.class);
                if(magazine != null && magazine.getData() != null && magazine.getData().getPosts() != null) {
                    magazines = magazine.getData().getPosts();
                    Collections.addAll(magazineAdaptor.list , magazines);
                }
                magazineAdaptor.notifyDataSetChanged();
                // The flag is set before fetch() is called again, so the chain moves to browse
                // mode instead of reloading magazines.
                fetchedMags = true;
                fetch();
            }

            @Override
            public void onError(String result) {
                // Passes this callback on with the error. Its onRetry repeats the same request.
                showError(this , result);
                setRefreshing(false , false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false , false);
            }

            @Override
            public void onRetry() {
                getMagazines();
            }
        };
        // Filter.full() is sent without any input text, so this is the unfiltered listing that
        // fills the cached magazines array.
        context.oracle().getAllMagazines(resultInterface , filter);
    }

    private void getBlogs() {
        if(rest != null && !rest.isCanceled())
            rest.cancel();
        Filter filter = Filter.full();
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true , false);
            }

            @Override
            public void onResult(String result) {
                // Same pattern as the magazine load: clear, parse with GSON, copy posts into the
                // cache and the adaptor, then continue the chain.
                blogAdaptor.list.clear();
                Feed blog = BaseView.GSON.fromJson(result , Feed.class);
                if(blog != null && blog.getData() != null && blog.getData().getPosts() != null) {
                    blogs = blog.getData().getPosts();
                    Collections.addAll(blogAdaptor.list , blogs);
                }
                blogAdaptor.notifyDataSetChanged();
                fetchedBlogs = true;
                // fetchedMags is still false at this point, so this call starts getMagazines().
                fetch();
            }

            @Override
            public void onError(String result) {
                showError(this , result);
                setRefreshing(false , false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false , false);
            }

            @Override
            public void onRetry() {
                getBlogs();
            }
        };
        context.oracle().getAllBlogs(resultInterface , filter);
    }

    private void search(final String input) {
        // An empty query shows nothing new from the server. It restores the cached lists, or runs
        // the initial load if that has not finished.
        if(input.length() == 0) {
            // A cancelled search gets no callback, so its spinner is put back here.
            if(rest != null && !rest.isCanceled()) {
                rest.cancel();
                setRefreshing(false , true);
            }
            // Both caches are filled only after both loads finish. Until then, fetch() carries on
            // the load chain instead.
            if(fetchedBlogs && fetchedMags) {
                blogAdaptor.list.clear();
                Collections.addAll(blogAdaptor.list , blogs);
                blogAdaptor.notifyDataSetChanged();
                magazineAdaptor.list.clear();
                Collections.addAll(magazineAdaptor.list , magazines);
                // Magazines are filtered by the current mode. filterResults() refreshes the
                // magazine adaptor itself, which is why only the blog adaptor is notified just
                // above.
                filterResults();
                // Back to browse mode: counters are hidden and the chevrons and "all" links lead
                // to the full lists.
                setState(false);
            } else {
                fetch();
            }
            return;
        }
        Filter filter = Filter.full();
        // The same full filter used by the loads, with the typed text added as the search input.
        filter.setInput(input);
        if(rest != null && !rest.isCanceled())
            rest.cancel();
        // The request handle is kept, so the next keystroke, a load or clearing the field can
        // cancel it.
        rest = context.oracle().searchContent(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true , true);
            }

            @Override
            public void onResult(String result) {
                // Both lists are cleared first. If the response lacks data, both end up empty and
                // setState(true) shows the empty-state holder.
                blogAdaptor.list.clear();
                magazineAdaptor.list.clear();
                Search search = BaseView.GSON.fromJson(result , Search.class);
                if(search != null && search.getData() != null) {
                    if(search.getData().getBlogs() != null)
                        Collections.addAll(blogAdaptor.list , search.getData().getBlogs());
                    if(search.getData().getMagazines() != null)
                        Collections.addAll(magazineAdaptor.list, search.getData().getMagazines());
                }
                // Only magazines are filtered by language. For example, 3 blogs and 4 magazines
                // under PERSIAN, with 1 magazine having Persian, give counters of 3 and 1.
                filterResults();
                blogAdaptor.notifyDataSetChanged();
                setRefreshing(false , true);
                // Search mode: the badges show the result counts, and the navigation links are
                // hidden.
                setState(true);
            }

            @Override
            public void onError(String result) {
                // The spinner is reset before the error is shown. The callback's onRetry runs
                // search() again with the same input.
                setRefreshing(false , true);
                showError(this , result);
            }

            @Override
            public void onConnection() {
                setRefreshing(false , true);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                search(input);
            }
        } , filter);
    }

    /**
     * state true means search results: both counters are set and shown, while the chevrons and
     * "all" links are hidden. state false means browse mode, which does the reverse and also
     * attaches the navigation clicks. In both cases, block visibility then follows the current
     * list sizes.
     */
    public void setState(boolean state) {
        boolean isBlogEmpty = false , isMagEmpty = false;
        if(state) {
            // formatPrice is reused to format the plain item counts: false is the magazine counter
            // and true the article counter.
            counterMap.get(false).setText(context.formatPrice(magazineAdaptor.list.size()));
            counterMap.get(true).setText(context.formatPrice(blogAdaptor.list.size()));

            counterMap.get(false).setVisibility(VISIBLE);
            counterMap.get(true).setVisibility(VISIBLE);

            chevronMap.get(false).setVisibility(GONE);
            chevronMap.get(true).setVisibility(GONE);

            moreMap.get(false).setVisibility(GONE);
            moreMap.get(true).setVisibility(GONE);
        } else {
            chevronMap.get(false).setVisibility(VISIBLE);
            chevronMap.get(true).setVisibility(VISIBLE);

            counterMap.get(false).setVisibility(GONE);
            counterMap.get(true).setVisibility(GONE);

            moreMap.get(false).setVisibility(VISIBLE);
            moreMap.get(true).setVisibility(VISIBLE);

            // Both the article chevron and its "all" link set the ARTICLE list type in the shared
            // AppInstance, then open DataListActivity.
            chevronMap.get(true).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setDataListType(DataListActivity.DataType.ARTICLE);
                    context.redirect(DataListActivity.class);
                }
            });
            moreMap.get(true).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setDataListType(DataListActivity.DataType.ARTICLE);
                    context.redirect(DataListActivity.class);
                }
            });
            // Both magazine links choose the CATEGORY type with a null category, then open
            // DataListActivity.
            chevronMap.get(false).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                    AppInstance.getInstance().setCategory(null);
                    context.redirect(DataListActivity.class);
                }
            });
            moreMap.get(false).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                    AppInstance.getInstance().setCategory(null);
                    context.redirect(DataListActivity.class);
                }
            });
        }

        // Each block is visible only when its adaptor holds at least one item.
        if(blogAdaptor.list.size() > 0) {
            articleBox.setVisibility(VISIBLE);
            isBlogEmpty = false;
        } else {
            articleBox.setVisibility(GONE);
            isBlogEmpty = true;
        }

        if(magazineAdaptor.list.size() > 0) {
            magazineBox.setVisibility(VISIBLE);
            isMagEmpty = false;
        } else {
            magazineBox.setVisibility(GONE);
            isMagEmpty = true;
        }

        // The holder appears only when both blocks are hidden, so it never shows next to a list.
        if(isBlogEmpty && isMagEmpty)
            holder.setVisibility(VISIBLE);
        else
            holder.setVisibility(GONE);
    }

    /**
     * Keeps only the magazines that match currentMode and writes them back into the same adaptor
     * list, then refreshes it. For example, 5 magazines with 2 having English leave 2 under
     * ENGLISH, while ALL keeps all 5.
     */
    private void filterResults() {
        ArrayList<Magazine> magsList = new ArrayList<>();
        // The adaptor list is read as ArrayList<Magazine>, so it has to hold only Magazine objects
        // when this runs.
        for(Magazine magazine : (ArrayList<Magazine>) magazineAdaptor.list) {
            if(currentMode == SearchMode.ENGLISH) {
                if(magazine.hasEnglish())
                    magsList.add(magazine);
            } else if(currentMode == SearchMode.PERSIAN) {
                if(magazine.hasPersian())
                    magsList.add(magazine);
            } else {
                magsList.add(magazine);
            }
        }
        // The matches are collected in a separate list before the adaptor list is replaced, so the
        // loop never changes the list it is iterating over.
        magazineAdaptor.list.clear();
        magazineAdaptor.list.addAll(magsList);
        magazineAdaptor.notifyDataSetChanged();
    }
}
