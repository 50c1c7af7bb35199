/*
 * Builds the magazine tab: a toolbar with logo and search buttons above a pull-to-refresh vertical
 * list, which network results fill one section at a time. fetch starts a chain only once. It loads
 * the categories, then all magazines, then adds the category grid, then requests each category's
 * magazines one at a time, appending each result to layout as it arrives. The counter field
 * numbers sections as they are appended and picks their styling: 0 is the all-magazines strip, 1
 * is the category grid, and 2 and up are per-category strips tinted through colorMap.
 * header(Category) must run before recycler for the same counter, because it stores the colour
 * that the strip's bar reads.
 */
package cyrato.view.main;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.activity.DataListActivity;
import cyrato.activity.MainActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.AppInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.AppSwipeRefresh;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Category;
import cyrato.model.Filter;
import cyrato.model.Magazine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MagazinePage extends MainPage {
    // Id of the header view; the refresh list is laid out below it
    private static final int MAGAZINE_HEADER = 99666201;

    /**
     * Section index to category colour; header(Category) fills it for sections 2 and up, and
     * recycler's bar and title's heading read it.
     */
    @NonNull
    private HashMap<Integer, Integer> colorMap = new HashMap<>();
    /**
     * Besides showing the refresh indicator, its tag marks that categories have loaded (see
     * fetch).
     */
    private AppSwipeRefresh refresh;
    /**
     * Vertical container that every section view is appended to, in the order results arrive.
     */
    private LinearLayout layout;
    /**
     * Set once from the categories response, and drives both the grid and the per-category request
     * chain.
     */
    private Category[] categories;
    /**
     * categoryIndex is the running index into categories shared by all grid rows. counter is the
     * section index described above.
     */
    private int categoryIndex, counter;

    /**
     * Adds the toolbar header and the still-empty scrolling list; content appears only after
     * fetch.
     */
    public MagazinePage(MainActivity context) {
        super(context);
        this.addView(header());
        this.addView(list());
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // The list starts under the view with id MAGAZINE_HEADER.
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.BELOW, MAGAZINE_HEADER}));

        NestedScrollView view = new NestedScrollView(context);
        view.setSmoothScrollingEnabled(true);
        view.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // FrameLayout.LayoutParams fits here because NestedScrollView is a FrameLayout subclass.
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        view.addView(layout);
        refresh.addView(view);
        return refresh;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, big));
        return space;
    }

    /**
     * Builds one horizontal magazine strip inside a card-like frame. posts is copied into a list,
     * which is sorted only for the all-magazines strip (category null), highest rate first; for
     * example, rates 3.5 and 4.8 come out as 4.8, 3.5. Category strips keep the server's order.
     */
    private View recycler(Magazine[] posts, @Nullable final Category category) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, medium}, Gravity.CENTER));
        if (isMaterial)
            layout.setElevation(medium);

        ArrayList<Magazine> magazines = new ArrayList<>();
        Collections.addAll(magazines, posts);

        if (category == null)
            Collections.sort(magazines, new Comparator<Magazine>() {
                @Override
                public int compare(Magazine o1, Magazine o2) {
                    return Double.compare(o2.getMagazines_rate(), o1.getMagazines_rate());
                }
            });

        RecyclerView view = new RecyclerView(context);
        if (isMaterial)
            view.setElevation(tiny);
        view.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, small, 0, medium}, Gravity.CENTER));
        // reverseLayout is true, so the first magazine sits at the right end and the strip scrolls
        // from right to left.
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        view.setHasFixedSize(true);

        Adaptor adaptor = new Adaptor(context, magazines, Adaptor.Type.MAGAZINE_HORIZONTAL);
        view.setAdapter(adaptor);
        OverScrollDecoratorHelper.setUpOverScroll(view, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        // Section 0 gets the two offset decorative lines. Other sections get a bar coloured with
        // colorMap.get(counter), which only exists because header(Category) stored it for this
        // counter; without that entry, unboxing the null Integer would throw.
        if (counter == 0) {
            layout.addView(line(true));
            layout.addView(line(false));
        } else {
            View bar = new View(context);
            bar.setLayoutParams(FrameParams.get(MATCH_PARENT, big, new int[]{0, 0, 0, big}, Gravity.BOTTOM));
            bar.setBackgroundColor(colorMap.get(counter));
            layout.addView(bar);
        }
        // A spinner that starts GONE, stacked in the frame before the list.
        layout.addView(progress(counter));
        layout.addView(view);
        return layout;
    }

    /**
     * Decorative rounded bar in the primary colour, two thirds of dimen[0] wide. The right one
     * sits at the top and is pushed medium past the right edge; the other sits at the bottom and
     * is pushed medium past the left edge.
     */
    private View line(boolean right) {
        View view = new View(context);
        if (right)
            view.setLayoutParams(FrameParams.get((int) ((dimen[0] * 2f) / 3f), line + tiny, new int[]{0, 0, -medium, 0}, Gravity.RIGHT | Gravity.TOP));
        else
            view.setLayoutParams(FrameParams.get((int) ((dimen[0] * 2f) / 3f), line + tiny, new int[]{-medium, 0, 0, medium}, Gravity.LEFT | Gravity.BOTTOM));

        if (isMaterial)
            view.setElevation(small);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(R.color.colorPrimary));
        drawable.setCornerRadius(medium);
        view.setBackgroundDrawable(drawable);
        return view;
    }

    private View progress(int counter) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);
        return progressBar;
    }

    /**
     * Builds one grid row of three cells. categoryIndex carries over between calls, so rows must be
     * built in order from 0. Slots past the end of categories become blank spacers to keep the
     * columns aligned. The parameter is the row index, and only row 1 gets a bottom margin.
     */
    private View categories(int row) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, row == 1 ? margin : 0}));
        // Rotating the row 180 degrees mirrors it, so the category at the lowest index ends up on
        // the right; each cell flips itself back in category().
        layout.setRotation(180);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Example with 7 categories: row 0 takes indexes 0 to 2, row 1 takes 3 to 5, and row 2
        // takes 6 plus two spacers, leaving categoryIndex at 9.
        for (int i = 0; i < 3; i++) {
            if (categoryIndex >= (categories.length))
                layout.addView(spaceH());
            else
                layout.addView(category(categories[categoryIndex], i));
            categoryIndex++;
        }
        return layout;
    }

    /**
     * Builds one outlined category cell that opens that category's list when tapped.
     */
    private View category(final Category category, int column) {
        AppText textView = new AppText(context);
        // dimen[0] less four margins, split into three equal cell widths.
        int width = (int) ((dimen[0] - (margin * 4f)) / 3f);
        // column is 0 to 2. Outer edges get margin, and inner gaps get medium.
        if (column == 0)
            textView.setLayoutParams(LinearParams.get(width, WRAP_CONTENT, new int[]{margin, small, medium, small}));
        else if (column == 2)
            textView.setLayoutParams(LinearParams.get(width, WRAP_CONTENT, new int[]{medium, small, margin, small}));
        else
            textView.setLayoutParams(LinearParams.get(width, WRAP_CONTENT, new int[]{medium, small, medium, small}));

        if (isMaterial)
            textView.setElevation(line);
        // The category's own colour draws both the outline and the text; the transparent fill
        // leaves an outlined pill.
        int color = category.getColor();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(margin);
        drawable.setStroke(line, color);
        textView.setBackgroundDrawable(drawable);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.5f);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(2);
        // The name is padded with two spaces on each side, wrapping to at most two lines.
        textView.setText("  " + category.getMcategory_name() + "  ");
        textView.setMinimumHeight(toPx(25));
        // Scaling by -1 on both axes cancels the row's 180-degree rotation, so the text reads
        // upright.
        textView.setScaleY(-1);
        textView.setScaleX(-1);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the category and the CATEGORY list type on the shared AppInstance, then
                // opens DataListActivity.
                AppInstance.getInstance().setCategory(category);
                AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                context.redirect(DataListActivity.class);
            }
        });
        return textView;
    }

    /**
     * Builds the title row for the section at the current counter. The top margin is margin for
     * section 0 and medium otherwise; the bottom margin is medium only for sections 0 and 1.
     * Sections from 2 up call category.getColor(), so category must be non-null there.
     */
    private View header(final Category category) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, counter == 0 ? margin : medium, margin - tiny, counter == 1 || counter == 0 ? medium : 0}));
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(tiny + 1, toPx(25), new int[]{medium, medium, tiny, medium}, Gravity.CENTER_VERTICAL));
        if (isMaterial)
            view.setElevation(line);
        // Only category sections store their colour and show the thin vertical bar; sections 0 and
        // 1 hide it.
        if (counter != 0 && counter != 1) {
            colorMap.put(counter, category.getColor());
            view.setBackgroundColor(colorMap.get(counter));
        } else
            view.setVisibility(View.GONE);
        // Category sections also get the chevron and the small link text, both opening the
        // category list, before the spacer, heading and bar.
        if (counter > 1) {
            layout.addView(chevron(category));
            layout.addView(title(false, category, counter));
        }
        layout.addView(spaceH());
        layout.addView(title(true, category, counter));
        layout.addView(view);
        return layout;
    }

    /**
     * With title true, returns a bold 14dp heading: black unless colorMap has a colour for
     * counter, and showing the category name or, for a null category, a fixed label. With title
     * false, returns small black link text that opens the category list just as the chevron does.
     */
    private View title(boolean title, @Nullable final Category category, final int counter) {
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if (title) {
            textView.setTextColor(Color.BLACK);
            if (colorMap.containsKey(counter))
                textView.setTextColor(colorMap.get(counter));
            textView.bold();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            // The fixed label is chosen by the counter field (0 versus later), which equals the
            // parameter at every call site here.
            if (category == null)
                if (this.counter == 0)
                    textView.setText("\u0645\u062c\u0644\u0627\u062a \u0645\u0646");
                else
                    textView.setText("\u062f\u0633\u062a\u0647 \u0628\u0646\u062f\u06cc \u0647\u0627");
            else
                textView.setText(category.getMcategory_name());
        } else {
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            textView.setText("\u0647\u0645\u0647");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setCategory(category);
                    AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                    context.redirect(DataListActivity.class);
                }
            });
        }
        return textView;
    }

    /**
     * A 17dp back-arrow image that opens the given category's list.
     */
    private View chevron(final Category category) {
        final int size = toPx(17);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(size, size, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        imageView.setImageResource(R.mipmap.ic_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.getInstance().setCategory(category);
                AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                context.redirect(DataListActivity.class);
            }
        });
        return imageView;
    }

    /*
    * Main life cycle
    */

    private View header() {
        // Gets the MAGAZINE_HEADER id that list() positions the refresh view below. With
        // isMaterial, a status-bar-height spacer sits above the toolbar.
        LinearLayout layout = new LinearLayout(context);
        layout.setId(MAGAZINE_HEADER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.setBackgroundColor(Color.WHITE);
        if (isMaterial) {
            layout.setElevation(small);
            layout.addView(status());
        }
        layout.addView(toolbar());
        return layout;
    }

    /**
     * A 50dp toolbar, with the logo button on the right and the search button on the left.
     */
    private View toolbar() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50)));
        layout.addView(button(true));
        layout.addView(button(false));
        return layout;
    }

    private View button(final boolean logo) {
        final int size = toPx(50);
        AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(size, size, logo ? Gravity.RIGHT : Gravity.LEFT));
        button.setImageResource(logo ? R.mipmap.logo_black_theme : R.mipmap.ic_search);
        // Only the search icon is mirrored horizontally.
        if (!logo)
            button.setScaleX(-1);
        else
            button.setScale(1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo does nothing on tap; the search button switches the main view to the
                // SEARCH footer page.
                if (logo)
                    return;
                context.mainView.selectPage(AppFooter.FooterItem.SEARCH);
            }
        });
        return button;
    }

    private View status() {
        View view = new View(context);
        // An empty view as tall as the height context.getStatusBarSize() reports.
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, context.getStatusBarSize()));
        return view;
    }

    /**
     * Keeps the base page state and the swipe indicator in step.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }

    @Override
    public void fetch() {
        super.fetch();
        // The tag is set only after categories load successfully, so later fetch calls skip the
        // chain instead of appending duplicate sections.
        if (refresh.getTag() != null)
            return;
        getCategories();
    }

    /*
     * Data fetched
     */

    private void getCategories() {
        // onBefore shows the indicator. A response missing data at any level stops the indicator
        // and leaves the tag unset, so the next fetch tries again. onError and onConnection hand
        // this callback to the base page's handlers and stop the indicator.
        context.oracle().getMagazineCategories(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String body) {
                Category category = GSON.fromJson(body, Category.class);
                if (category == null || category.getData() == null || category.getData().getMcategories() == null) {
                    setRefreshing(false);
                    return;
                }
                categories = category.getData().getMcategories();
                // Marks the page as loaded before any magazine request has finished.
                refresh.setTag("View");
                // Starts the magazine chain with the all-magazines request.
                getAllMagazines(null);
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
                getCategories();
            }
        });
    }

    /**
     * A null category uses the all-magazines request with Filter.full(); otherwise the filter is
     * narrowed to the category name and sent to the per-category request. A result with no posts
     * adds no section and leaves counter unchanged, but the category is still marked fetched so
     * the chain moves on. Errors leave it unfetched, and onRetry requests the same category again.
     */
    private void getAllMagazines(@Nullable final Category category) {
        Filter filter = Filter.full();
        if (category != null)
            filter.setMCategory_name(category.getMcategory_name());

        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String body) {
                Magazine magazine = GSON.fromJson(body, Magazine.class);
                if (magazine != null && magazine.getData() != null && magazine.getData().getPosts() != null && magazine.getData().getPosts().length > 0) {
                    if (category == null)
                        layout.addView(header(null));
                    else
                        layout.addView(header(category));
                    layout.addView(recycler(magazine.getData().getPosts(), category));
                    // Incremented only after both header and recycler have used the same index, so
                    // section numbers stay contiguous.
                    counter++;
                }
                if (category != null)
                    category.setFetched(true);
                checkState(category);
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
                getAllMagazines(category);
            }
        };

        if (category == null)
            context.oracle().getAllMagazines(resultInterface, filter);
        else
            context.oracle().getMagazineByCategory(resultInterface, filter);
    }

    /**
     * Decides the next step after each magazine result, which keeps requests strictly one at a
     * time.
     */
    private void checkState(@Nullable final Category category) {
        // With no categories, the page ends with a spacer and the indicator stops after 1000 ms.
        if (categories == null || categories.length <= 0) {
            layout.addView(space());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, 1000);
            return;
        }
        if (category == null) {
            // The all-magazines row keeps index 0 even when it was empty, so the grid is 1.
            counter = 1;
            // rows is the ceiling of length / 3: 7 gives 2 + 1 = 3, 6 gives 2, and 2 gives 0 + 1 =
            // 1.
            int rows = (categories.length / 3);
            if (categories.length % 3 != 0 || categories.length < 3)
                rows += 1;
            // With counter at 1, this shows the second fixed label and no colour bar.
            layout.addView(header(null));
            for (int i = 0; i < rows; i++)
                layout.addView(categories(i));
            // counter is now 2, the index of the first category strip.
            counter++;
            getAllMagazines(categories[0]);
        } else {
            // Requests the first unfetched category and returns; its result calls checkState
            // again, so the categories are walked in array order.
            for (Category subject : categories) {
                if (!subject.isFetched()) {
                    getAllMagazines(subject);
                    return;
                }
            }
            // Once every category is fetched, a trailing spacer is added and the indicator stops a
            // second later.
            layout.addView(space());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(false);
                }
            }, 1000);
        }
    }
}
