/*
 * Builds, entirely in code, a screen for one magazine. It has a collapsing header with a banner, a
 * date and a subscribe button, and a box holding the cover and edition buttons tied to the
 * header's lower edge. Below is a scrolling body with stats, similar magazines, tags, a
 * description and key/value rows. The constructor builds every view first and only then calls
 * fetch(Magazine) with the magazine held by AppInstance, because fetch writes into the views that
 * the builders stored in fields. Later data fills the same views: fetch(String) fills the similar
 * list and reveals the body, and setExtra fills the counts and edition buttons. Click handlers
 * store their choice in AppInstance before redirecting.
 */
package cyrato.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Callback;

import cyrato.R;
import cyrato.activity.DataListActivity;
import cyrato.activity.MagazineActivity;
import cyrato.activity.ReaderActivity;
import cyrato.activity.SignActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.AppInstance;
import cyrato.instance.TrackerInstance;
import cyrato.lib.BaseView;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.button.AppTextButton;
import cyrato.lib.ui.params.CoordinatorParams;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Category;
import cyrato.model.Content;
import cyrato.model.Magazine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Screen view bound to MagazineActivity as its context. Views are kept in fields so that later
 * calls to fetch and setExtra can update them in place.
 */
public class MagazineView extends BaseView<MagazineActivity> {
    /**
     * Each icon resource id also serves as a key: item() switches on it to pick click behaviour,
     * and detailMap stores the matching label under it.
     */
    private static final int FAVORITE = R.mipmap.ic_favorite;
    private static final int VIEW = R.mipmap.ic_view;
    private static final int PAGES = R.mipmap.ic_pages;
    private static final int SHARE = R.mipmap.ic_share;

    /**
     * Current magazine. _init_ sets it from AppInstance and fetch(Magazine) replaces it. setExtra
     * merges extra fields into this same object, and click handlers read it when they fire.
     */
    public Magazine magazine;

    private ImageView cover;
    private AppText text, date;
    private ImageView favorite;
    private View fade, background;
    /**
     * Records whether the header was last styled as expanded. The offset listener then restyles
     * the subscribe button only on a transition, not on every scroll step.
     */
    private boolean isExpanded = true;
    private HorizontalScrollView tagsScroll;
    private ImageView banner;
    /**
     * height is the expanded header height (three toolbar sizes). color is the fill of the
     * collapsed subscribe button; it starts as the primary colour and becomes the banner's vibrant
     * colour once Palette finishes.
     */
    private int height, color;
    private AppTextButton subscribeText;
    private LinearLayout layout;
    private LinearLayout functions;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    private void _init_() {
        // Both values must be set before header() runs: the header takes its size from height, and
        // its offset listener reads color.
        color = context.parseColor(R.color.colorPrimary);
        height = toolbar_size * 3;

        // The coordinator is added before the progress bar, so the spinner is drawn on top until
        // fetch(String) hides it.
        addView(coordinator());
        addView(progress());

        // Every view exists at this point, which fetch needs because it writes into cover, date,
        // favorite, text, tags and layout.
        magazine = AppInstance.getInstance().getMagazine();
        fetch(magazine);
    }

    private View coordinator() {
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
        coordinatorLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));

        // The header carries the id that magazine() refers to, and list() uses the scrolling
        // behaviour that places it under the app bar.
        coordinatorLayout.addView(header());
        coordinatorLayout.addView(list());
        coordinatorLayout.addView(magazine());

        return coordinatorLayout;
    }

    private View header() {
        AppBarLayout header = new AppBarLayout(context);
        // the magazine box anchors to this id
        header.setId(65402633);
        // With the AppBarLayout behaviour, the header collapses as the nested list scrolls; height
        // is its fully expanded size.
        header.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, height, new AppBarLayout.Behavior()));
        header.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The listener is registered before subscribe() creates the button further down
                // this method, so this check keeps callbacks away from a button that does not
                // exist yet.
                if (subscribeText == null) return;
                try {
                    // Offset 0 means fully expanded. Returning there restores the white pill with
                    // dark text and shows the date again. Leaving it switches to a coloured pill
                    // with a white outline and white text, and hides the date with INVISIBLE so
                    // its space is kept.
                    if (offset == 0 && !isExpanded) {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(Color.WHITE);
                        gradientDrawable.setCornerRadius(margin);
                        subscribeText.setBackgroundDrawable(gradientDrawable);
                        subscribeText.setTextColor(Color.DKGRAY);

                        date.setVisibility(View.VISIBLE);
                        isExpanded = true;

                    } else if (offset != 0 && isExpanded) {
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(color);
                        gradientDrawable.setCornerRadius(margin);
                        gradientDrawable.setStroke(line, Color.WHITE);
                        subscribeText.setBackgroundDrawable(gradientDrawable);
                        subscribeText.setTextColor(parseColor(R.color.white));

                        date.setVisibility(View.INVISIBLE);
                        isExpanded = false;
                    }

                    if (isMaterial) {
                        // Offsets are zero or negative while collapsing; making them positive lets
                        // them add to the fixed height of the pinned toolbar area.
                        if (offset < 0) offset = offset * -1;
                        int headBox = toolbar_size + big + (isMaterial ? context.getStatusBarSize() : 0);
                        int seePoint = offset + headBox;

                        // alpha is used as an elevation, not an opacity: the share of the header
                        // covered by the pinned area plus the scrolled distance, minus 0.65,
                        // clamped at zero and scaled by medium. With height 300 and headBox 120,
                        // offset 0 gives 0.4 - 0.65, clamped to 0. Offset -180 gives 1.0 - 0.65 =
                        // 0.35, so the strip rises to 0.35 × medium.
                        float alpha = (seePoint * 1.0f / height) - 0.65f;
                        if (alpha < 0) alpha = 0;
                        alpha *= medium;


                        background.animate().setDuration(0).translationZ(alpha);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // layout
        {
            int toolbarSize = toolbar_size;
            collapsingToolbarLayout = new CollapsingToolbarLayout(context);
            AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            // SCROLL plus EXIT_UNTIL_COLLAPSED lets the header scroll away only until the pinned
            // toolbar is all that remains.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsingToolbarLayout.setLayoutParams(params);
            collapsingToolbarLayout.setScrimAnimationDuration(200);
            collapsingToolbarLayout.setContentScrimResource(R.color.colorPrimary);

            AppToolbar toolbar = new AppToolbar(context);
            // The toolbar is made taller by big and, on material devices, pushed down by the
            // status bar height. headBox in the offset listener uses the same sum.
            toolbarSize += big;
            CollapsingToolbarLayout.LayoutParams toolbarParams = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, toolbarSize);
            toolbarParams.setMargins(0, isMaterial ? context.getStatusBarSize() : 0, 0, 0);
            // PIN keeps the toolbar and its subscribe button fixed while the parallax content
            // moves under it.
            toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
            toolbarParams.gravity = Gravity.TOP;
            toolbar.setLayoutParams(toolbarParams);
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setBackButton(Gravity.RIGHT);
            toolbar.getContainer().addView(subscribe());

            FrameLayout content = new FrameLayout(context);
            CollapsingToolbarLayout.LayoutParams contentParams = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            contentParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
            content.setLayoutParams(contentParams);

            // banner
            {
                banner = new ImageView(context);
                banner.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
                banner.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // fade starts fully transparent and appears only after a banner image loads, so it
                // never covers just the placeholder.
                fade = new View(context);
                if (isMaterial) fade.setElevation(tiny);
                fade.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
                fade.setBackgroundResource(R.color.fade);
                fade.setAlpha(0);
            }

            date = new AppText(context);
            if (isMaterial) date.setElevation(small);
            CollapsingToolbarLayout.LayoutParams dateParams = new CollapsingToolbarLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // With COLLAPSE_MODE_OFF the date scrolls with the header; the offset listener also
            // hides it once the header leaves full expansion.
            dateParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF);
            dateParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            dateParams.setMargins(margin, 0, 0, medium);
            date.setLayoutParams(dateParams);
            date.setTextColor(Color.WHITE);
            date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            date.setMaxLines(3);
            date.setGravity(Gravity.CENTER);

            {
                content.addView(banner);
                content.addView(fade);
            }

            // Child order sets drawing order: content first, then the date, then the toolbar last
            // so its button stays on top.
            collapsingToolbarLayout.addView(content);
            collapsingToolbarLayout.addView(date);
            collapsingToolbarLayout.addView(toolbar);

            header.addView(collapsingToolbarLayout);
        }

        return header;
    }

    private View subscribe() {
        {
            // Created hidden; reCheckUser decides visibility once a magazine is known. This white
            // style must match the expanded style in the offset listener, because that listener
            // restyles only on a transition.
            subscribeText = new AppTextButton(context);
            subscribeText.setLayoutParams(FrameParams.get(
                    WRAP_CONTENT,
                    toPx(30),
                    new int[]{medium, medium, medium, medium},
                    Gravity.TOP | Gravity.LEFT
            ));
            subscribeText.setMaxLines(1);
            if (isMaterial) subscribeText.setElevation(small);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setCornerRadius(margin);
            subscribeText.setBackgroundDrawable(gradientDrawable);
            subscribeText.setTextColor(Color.DKGRAY);
            subscribeText.setGravity(Gravity.CENTER);
            subscribeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            subscribeText.bold();
            // The padding spaces make the rounded background wider than the visible text.
            subscribeText.setText("         خرید اشتراک         ");
            subscribeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subscription panel through the activity's showSliding instead of
                    // starting another screen.
                    context.showSliding(ViewManager.Type.Subscription);
                }
            });
            subscribeText.setVisibility(View.GONE);
        }

        return subscribeText;
    }

    private View magazine() {
        FrameLayout frameLayout = new FrameLayout(context);
        // The fourth argument is the header's id, and BOTTOM gravity keeps this box on the
        // header's lower edge, so the cover overlaps header and list.
        frameLayout.setLayoutParams(CoordinatorParams.get(
                MATCH_PARENT,
                WRAP_CONTENT,
                new int[]{0, 0, 0, 0},
                65402633,
                Gravity.BOTTOM
        ));
        // The high elevation keeps this box drawn above both the header and the scrolling list.
        if (isMaterial) frameLayout.setElevation(toPx(50));

        {
            background = new View(context);
            // A white strip behind the lower part of the box; the header's offset listener raises
            // its translationZ as the header collapses.
            background.setLayoutParams(FrameParams.get(MATCH_PARENT, toPx(100), new int[]{0, 0, 0, medium}, Gravity.BOTTOM));
            background.setBackgroundColor(Color.WHITE);
        }

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        if (isMaterial) linearLayout.setElevation(margin);
        {
            // functions goes in first, so in this horizontal row the edition buttons sit beside
            // the cover and take the remaining width through their weight.
            linearLayout.addView(functions());
            linearLayout.addView(magazineImage());
        }

        frameLayout.addView(background);
        frameLayout.addView(linearLayout);

        return frameLayout;
    }

    private View functions() {
        {
            // Left empty here; setExtra clears it and adds one button per available edition. Width
            // 0 with weight 1 makes it fill whatever the cover leaves.
            functions = new LinearLayout(context);
            functions.setOrientation(LinearLayout.VERTICAL);
            functions.setLayoutParams(LinearParams.get(
                    0,
                    WRAP_CONTENT,
                    1.0f,
                    new int[]{0, 0, 0, margin},
                    Gravity.BOTTOM
            ));
        }

        return functions;
    }

    /**
     * Builds one edition button. english picks the outlined style over the filled primary one. The
     * label depends on the user: subscribers get a plain edition label, others a free label when
     * magazine.isFree(english) holds, otherwise a preview label.
     */
    private View function(boolean english, Content content) {
        AppTextButton appTextButton = new AppTextButton(context);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(margin);

        appTextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appTextButton.setMaxLines(1);

        if (english) {
            appTextButton.setTextColor(parseColor(R.color.colorPrimary));
            gradientDrawable.setColor(parseColor(R.color.white));
            gradientDrawable.setStroke(line, parseColor(R.color.colorPrimary));
            appTextButton.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(30), new int[]{margin, small, medium, small}));
            if (UserInstance.isSubscribed(context)) {
                appTextButton.setText("نسخه انگلیسی");
            } else {
                if (magazine.isFree(true))
                    appTextButton.setText("نسخه رایگان انگلیسی");
                else
                    appTextButton.setText("پیش نمایش انگلیسی");
            }
        } else {
            appTextButton.setTextColor(parseColor(R.color.white));
            gradientDrawable.setColor(parseColor(R.color.colorPrimary));
            appTextButton.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(30), new int[]{margin, small, medium, small}));
            if (UserInstance.isSubscribed(context)) {
                appTextButton.setText("نسخه فارسی");
            } else if (magazine.isFree(false))
                appTextButton.setText("نسخه رایگان فارسی");
            else
                appTextButton.setText("پیش نمایش فارسی");
        }
        appTextButton.setBackgroundDrawable(gradientDrawable);

        appTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracked name is taken in the chosen edition's language.
                if (english)
                    TrackerInstance.track(TrackerInstance.TrackType.OPEN_MAG_EN, magazine.getMagazines_name_en());
                else
                    TrackerInstance.track(TrackerInstance.TrackType.OPEN_MAG_FA, magazine.getMagazines_name_fa());

                // The chosen content goes into AppInstance before the redirect, because redirect
                // is given only the activity class.
                AppInstance.getInstance().setContent(content);
                context.redirect(ReaderActivity.class);
            }
        });

        return appTextButton;
    }

    private View magazineImage() {
        int width = toPx(130);
        // Keeps a fixed cover ratio: a 130 dp width gives a height of width × 1.31, about 170 dp,
        // truncated to whole pixels.
        int height = (int) (width * 1.31f);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(
                width,
                height,
                new int[]{margin, margin, margin, margin}
        ));
        if (isMaterial) frameLayout.setElevation(medium);


        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        frameLayout.setBackgroundDrawable(gradientDrawable);

        {
            cover = new ImageView(context);
            cover.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Shrinking the cover to 98% lets the white frame behind it show as a thin border.
            cover.setScaleX(0.98f);
            cover.setScaleY(0.98f);

            frameLayout.addView(cover);
        }

        return frameLayout;
    }

    private View list() {
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        nestedScrollView.setSmoothScrollingEnabled(true);
        // ScrollingViewBehavior places the list below the app bar and links its scrolling to the
        // header collapse.
        nestedScrollView.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));
        {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            {
                // Children are added in this order. fetch(Magazine) later appends the key/value
                // rows and a small final spacer after the last line, so they appear below the
                // description.
                layout.addView(space(true));
                layout.addView(line());
                layout.addView(details());
                layout.addView(line());
                layout.addView(similar());
                layout.addView(categories());
                layout.addView(headerBox(false));
                layout.addView(description());
                layout.addView(line());

                // Stays invisible until fetch(String) fades it in over 500 ms.
                layout.setAlpha(0);
            }

            nestedScrollView.addView(layout);
        }

        return nestedScrollView;
    }

    private LinearLayout similarBox;

    private View similar() {
        {
            similarBox = new LinearLayout(context);
            similarBox.setOrientation(LinearLayout.VERTICAL);

            similarBox.addView(headerBox(true));
            similarBox.addView(recycler());

            // Hidden until fetch(String) finds at least one similar magazine other than the
            // current one.
            similarBox.setVisibility(View.GONE);
        }

        return similarBox;
    }

    private View categories() {
        {
            tagsScroll = new HorizontalScrollView(context);
            tagsScroll.setLayoutParams(LinearParams.get(
                    WRAP_CONTENT,
                    WRAP_CONTENT,
                    new int[]{0, margin, 0, medium},
                    Gravity.RIGHT
            ));
            tagsScroll.setSmoothScrollingEnabled(true);
            tagsScroll.setHorizontalScrollBarEnabled(false);
            tagsScroll.setVerticalScrollBarEnabled(false);
            {
                // tags stays transparent until fetch(Magazine) has added the chips and scrolled to
                // the right end, then it fades in.
                tags = new LinearLayout(context);
                tags.setOrientation(LinearLayout.HORIZONTAL);
                tags.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
                tags.setAlpha(0);

                tagsScroll.addView(tags);
            }

        }

        return tagsScroll;
    }

    private LinearLayout tags;

    /**
     * id is the tag's position counted from the end of the array: for tags a, b, c the ids are 2,
     * 1, 0. It seeds the chip colour through generateColor with the primary colour. The chip with
     * id 0, the last tag, gets margin instead of medium as its third margin entry.
     */
    private View categoryItem(int id, String tag) {
        int width = toPx(80);
        int height = toPx(80);

        AppText appText = new AppText(context);
        appText.setTextColor(Color.WHITE);
        appText.setLayoutParams(LinearParams.get(
                width,
                height,
                new int[]{medium, medium, id == 0 ? margin : medium, medium},
                Gravity.CENTER_VERTICAL
        ));
        appText.setMaxLines(3);
        appText.setGravity(Gravity.CENTER);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(medium);
            gradientDrawable.setColor(context.generateColor(id, parseColor(R.color.colorPrimary)));
            appText.setBackgroundDrawable(gradientDrawable);

            if (isMaterial) appText.setElevation(line);
        }
        appText.setText(tag);
        appText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list type and a Category holding only this tag are placed in AppInstance
                // before the redirect.
                AppInstance.getInstance().setDataListType(DataListActivity.DataType.TAG);
                Category category = new Category();
                category.setTag(tag);
                AppInstance.getInstance().setCategory(category);
                context.redirect(DataListActivity.class);
            }
        });

        return appText;
    }

    private View description() {
        {
            text = new AppText(context);
            text.setTextColor(Color.GRAY);
            text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, margin}));
            // A large line cap lets the whole brief show.
            text.setMaxLines(1000);
            text.setGravity(Gravity.RIGHT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }

        return text;
    }

    /**
     * Created in recycler() with an empty list; fetch(String) replaces its contents and notifies
     * it.
     */
    private Adaptor adaptor;

    private View recycler() {

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));
        if (isMaterial) frameLayout.setElevation(medium);
        {
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));
            // The third argument reverses the layout, so the first item starts at the right edge.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adaptor = new Adaptor(context, new ArrayList<>(), Adaptor.Type.MAGAZINE_HORIZONTAL));

            OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

            frameLayout.addView(recyclerView);
        }

        return frameLayout;
    }

    private ProgressBar progressBar;

    private View progress() {
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(RelativeParams.get(
                WRAP_CONTENT,
                WRAP_CONTENT,
                new int[]{0, toolbar_size * 6, 0, 0},
                new long[]{RelativeLayout.CENTER_HORIZONTAL}
        ));

        return progressBar;
    }

    /**
     * Section header row. With plus it is the similar-magazines header, with a chevron and small
     * link that open the category list, plus an extra top margin. Without plus those two are
     * hidden and only the bold title and accent bar show.
     */
    private View headerBox(boolean plus) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(
                MATCH_PARENT,
                WRAP_CONTENT,
                new int[]{margin, plus ? margin : 0, margin - tiny, small}
        ));
        {
            // Narrow vertical bar in the primary colour, added last in the row as an accent.
            View view = new View(context);
            view.setLayoutParams(LinearParams.get(
                    tiny + 1,
                    toPx(25),
                    new int[]{medium, medium, tiny, medium},
                    Gravity.CENTER_VERTICAL
            ));
            view.setBackgroundColor(parseColor(R.color.colorPrimary));
            if (isMaterial) view.setElevation(line);

            linearLayout.addView(chevron(plus));
            linearLayout.addView(title(plus, false));
            linearLayout.addView(spaceH());
            linearLayout.addView(title(plus, true));
            linearLayout.addView(view);
        }

        return linearLayout;
    }

    /**
     * bold selects the section title, whose text depends on plus. Otherwise this is the small link
     * text, hidden when plus is false.
     */
    private View title(boolean plus, boolean bold) {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        appText.setMaxLines(1);
        appText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        if (bold) {
            appText.setTextColor(Color.BLACK);
            appText.bold();
            appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            appText.setText(plus ? "مجلات مشابه" : "درباره مجله");
        } else {
            appText.setTextColor(Color.BLACK);
            appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            appText.setText("همه");
            if (!plus) appText.setVisibility(View.GONE);
            else {
                appText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same navigation as the chevron: list type CATEGORY and a Category
                        // carrying only the magazine's category name, read at click time.
                        AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                        Category category = new Category();
                        category.setMcategory_name(magazine.getMcategory_name());
                        AppInstance.getInstance().setCategory(category);
                        context.redirect(DataListActivity.class);
                    }
                });
            }
        }

        return appText;
    }

    private View chevron(boolean plus) {
        int size = toPx(17);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(
                size,
                size,
                new int[]{0, 0, 0, 0},
                Gravity.CENTER_VERTICAL
        ));
        imageView.setImageResource(R.mipmap.ic_back);
        // Only the similar-magazines header shows the chevron and makes it clickable.
        if (!plus)
            imageView.setVisibility(View.GONE);
        else
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                    Category category = new Category();
                    category.setMcategory_name(magazine.getMcategory_name());
                    AppInstance.getInstance().setCategory(category);
                    context.redirect(DataListActivity.class);
                }
            });

        return imageView;
    }

    private View details() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Four equal cells in this order, each taking a quarter of dimen[0].
        linearLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));
        {
            linearLayout.addView(item(FAVORITE));
            linearLayout.addView(item(VIEW));
            linearLayout.addView(item(PAGES));
            linearLayout.addView(item(SHARE));
        }

        return linearLayout;
    }

    /**
     * Stacks icon and label in a centred column and lays a square click target over them. The
     * square's side is toolbar_size or a quarter of dimen[0], whichever is smaller.
     */
    private View item(int graphic) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(
                (int) (dimen[0] / 4.0f),
                MATCH_PARENT
        ));

        ImageView imageView = icon(graphic);
        // The favourite icon is kept so fetch, setExtra and the click handler can swap its image.
        if (graphic == FAVORITE) favorite = imageView;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(imageView);
        linearLayout.addView(title(graphic));

        {
            int size = toolbar_size;
            // Keeps the square inside its cell: with a quarter of 200 and toolbar_size 250, the
            // square is 200.
            if ((dimen[0] / 4.0f) < size) size = (int) (dimen[0] / 4.0f);
            View view = new View(context);
            view.setLayoutParams(FrameParams.get(size, size, Gravity.CENTER));

            if (isMaterial) view.setBackground(wideRipple(parseColor(R.color.colorPrimary)));
            // Only FAVORITE and SHARE act. Clicks on VIEW and PAGES fall through the switch with
            // no effect, as do clicks before a magazine is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (magazine == null) return;
                    switch (graphic) {
                        case FAVORITE:

                            // Users without an account get an alert whose button dismisses it and
                            // opens SignActivity; the favourite icon is left as it was.
                            if (UserInstance.isEmpty(context)) {
                                context.showAlertMessage(
                                        "برای استفاده کامل از امکانات فارمگ، وارد حساب کاربری خود شوید!",
                                        "    ورود / ثبت نام    ",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                context.redirect(SignActivity.class);
                                            }
                                        });
                                return;
                            }

                            // The icon flips from the state held before context.setFavorite runs:
                            // 0 shows the themed icon, any other value the plain one.
                            favorite.setImageResource(magazine.getIsFavorite() == 0 ? R.mipmap.ic_favorite_theme : FAVORITE);
                            context.setFavorite(magazine);
                            break;
                        case SHARE:
                            context.intentShare(magazine.getShareText());
                            break;
                    }
                }
            });

            {
                frameLayout.addView(linearLayout);
                frameLayout.addView(view);
            }
        }

        return frameLayout;
    }

    /**
     * One label per stat cell, keyed by its icon constant and filled by setExtra. A rebuilt cell
     * replaces the old entry under the same key.
     */
    private HashMap<Integer, AppText> detailMap = new HashMap<>();

    private View title(int graphic) {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        appText.setMaxLines(1);
        appText.setTextColor(Color.GRAY);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        appText.bold();
        appText.setGravity(Gravity.CENTER);
        // The two numeric cells use a sans-serif face; setExtra sets it again when it writes the
        // numbers.
        if (graphic == FAVORITE || graphic == VIEW) appText.setTypeface(Typeface.SANS_SERIF);

        detailMap.put(graphic, appText);

        return appText;
    }

    private ImageView icon(int image) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(
                margin + small,
                margin + small,
                Gravity.CENTER_HORIZONTAL
        ));
        imageView.setImageResource(image);

        return imageView;
    }

    /**
     * One key/value row, with the value on the left and the key on the right in a single frame.
     * position 0 gets margin as its top gap; later rows get medium.
     */
    private View mapField(Magazine detail, int position) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(
                MATCH_PARENT,
                WRAP_CONTENT,
                new int[]{margin, position == 0 ? margin : medium, margin, 0}
        ));

        AppText title = mapFieldText(detail, true);
        AppText desc = mapFieldText(detail, false);

        {
            // desc is added first, so if key and value overlap, the key is drawn on top.
            frameLayout.addView(desc);
            frameLayout.addView(title);
        }

        return frameLayout;
    }

    private AppText mapFieldText(Magazine detail, boolean title) {
        AppText appText = new AppText(context);
        {
            appText.setGravity(Gravity.CENTER);
            appText.setMaxLines(1);

            if (title) {
                appText.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                appText.setTextColor(Color.GRAY);
                appText.setText(detail.getKey());
            } else {

                appText.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                appText.setTextColor(Color.BLACK);
                appText.bold();
                appText.setText(detail.getValue());
            }
        }

        return appText;
    }

    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, line));
        view.setBackgroundColor(Color.LTGRAY);

        return view;
    }

    private Space space(boolean big) {
        Space space = new Space(context);
        // The parameter big hides the field of the same name, so this.big is needed for the small
        // spacer. A true argument gives two toolbar sizes instead.
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, big ? toolbar_size * 2 : this.big));
        return space;
    }

    /**
     * Fills the screen from a magazine. The whole body runs under one catch, so a failure stops
     * the remaining steps and is only logged. Each call appends tag chips, key/value rows and a
     * spacer to the existing views.
     */
    public void fetch(Magazine magazine) {
        try {
            this.magazine = magazine;
            // Runs first so the subscribe button matches this magazine's free status.
            reCheckUser();

            date.setText(this.magazine.getMagazines_time());
            context.loadImage(this.magazine.getMagazines_piccover(), cover, R.color.white);
            // isFavorite 1 shows the themed icon; any other value shows the plain one.
            favorite.setImageResource(this.magazine.getIsFavorite() == 1 ? R.mipmap.ic_favorite_theme : R.mipmap.ic_favorite);
            text.setText(this.magazine.getMagazines_brief());

            if (this.magazine.getMagazines_tags() != null) {
                // Ids count down as tags are added, so the last tag gets id 0.
                int id = this.magazine.getMagazines_tags().length - 1;
                for (String tag : this.magazine.getMagazines_tags()) {
                    tags.addView(categoryItem(id, tag));
                    id--;
                }

                // The 100 ms delay gives the new chips a layout pass before scrolling to the right
                // end and fading the row in.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tagsScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        tags.animate().setDuration(250).alpha(1);
                    }
                }, 100);
            }

            if (this.magazine.getDetail() != null) {
                int index = 0;
                for (Magazine detail : this.magazine.getDetail()) {
                    // Entries that are null or have an empty key or value are skipped. index
                    // counts only rows actually added, so the first shown row gets the larger top
                    // gap.
                    if (detail == null) continue;
                    if (TextUtils.isEmpty(detail.getKey())) continue;
                    if (TextUtils.isEmpty(detail.getValue())) continue;

                    layout.addView(mapField(detail, index));
                    index++;
                }
            }

            layout.addView(space(false));

            {
                if (this.magazine.getMagazines_picbanner() != null)
                    context.loadImage(this.magazine.getMagazines_picbanner(), banner, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {

                                // If the loaded drawable is not a BitmapDrawable, this cast throws
                                // into the catch below and fade stays hidden.
                                Bitmap bitmap = ((BitmapDrawable) banner.getDrawable()).getBitmap();
                                if (bitmap != null) {
                                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            int currentColor = getResources().getColor(R.color.colorPrimary);
                                            if (palette != null) {
                                                currentColor = palette.getVibrantColor(currentColor);
                                                color = currentColor;
                                            }

                                            collapsingToolbarLayout.setContentScrimColor(currentColor);
                                        }
                                    });
                                }

                                // The fade overlay appears only once a banner image has loaded.
                                fade.setAlpha(1);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                else banner.setImageResource(R.color.colorPrimary);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the similar-magazines response parsed with GSON. Posts are kept only if their id
     * differs from the current magazine's, ignoring case: posts A, B, C with current B leaves A
     * and C. Whether or not any post remains, the spinner is hidden, the body fades in and the
     * open event is tracked.
     */
    public void fetch(String response) {
        Magazine magazine = GSON.fromJson(response, Magazine.class);

        if (magazine != null &&
                magazine.getData() != null &&
                magazine.getData().getPosts() != null &&
                magazine.getData().getPosts().length > 0) {

            List<Magazine> magazines = new ArrayList<>();

            for (Magazine post : magazine.getData().getPosts())
                if (!post.getMagazines_id().equalsIgnoreCase(this.magazine.getMagazines_id()))
                    magazines.add(post);

            if (magazines.size() > 0) {
                // Clearing before adding replaces any earlier result instead of appending to it.
                adaptor.list.clear();
                adaptor.list.addAll(magazines);
                adaptor.notifyDataSetChanged();

                similarBox.setVisibility(View.VISIBLE);
            }
        }

        progressBar.setVisibility(View.GONE);
        layout.animate().setDuration(500).alpha(1);

        // The open event is tracked under the Persian name.
        TrackerInstance.track(TrackerInstance.TrackType.OPEN_MAGAZINE, this.magazine.getMagazines_name_fa());
    }

    /**
     * Merges extra data from another Magazine into the current one, then refreshes the icon, the
     * four stat labels and the edition buttons. The visit count stored is one more than the given
     * value, so 41 becomes 42.
     */
    public void setExtra(Magazine magazine, int isFavorite) {

        this.magazine.setMagazines_rate(magazine.getMagazines_rate());
        this.magazine.setPost_visit(magazine.getPost_visit() + 1);
        this.magazine.setPersian(magazine.getPersian());
        this.magazine.setEnglish(magazine.getEnglish());
        this.magazine.setIsFavorite(isFavorite);

        favorite.setImageResource(this.magazine.getIsFavorite() == 1 ? R.mipmap.ic_favorite_theme : R.mipmap.ic_favorite);

        // Each label is written according to its key: views and rate as formatted numbers, pages
        // with a suffix, share with a fixed label.
        for (Integer key : detailMap.keySet()) {
            AppText appText = detailMap.get(key);
            switch (key) {
                case VIEW:
                    appText.setTypeface(Typeface.SANS_SERIF);
                    appText.setText(context.formatNumbers(this.magazine.getPost_visit()));
                    break;
                case FAVORITE:
                    appText.setTypeface(Typeface.SANS_SERIF);
                    appText.setText(context.formatNumbers(this.magazine.getMagazines_rate()));
                    break;
                case PAGES:
                    appText.setText(context.formatPrice(this.magazine.getPage_number()) + " صفحه");
                    break;
                case SHARE:
                    appText.setText("اشتراک گذاری");
                    break;
            }
        }

        {
            // Rebuilt from scratch so repeated calls don't stack buttons. English is added first,
            // so it sits above Persian in the vertical column; an edition whose has-check is false
            // gets no button.
            functions.removeAllViews();

            if (this.magazine.hasEnglish())
                functions.addView(function(true, this.magazine.getEnglish()));
            if (this.magazine.hasPersian())
                functions.addView(function(false, this.magazine.getPersian()));
        }
    }

    /**
     * Refreshes the favourite icon from the current magazine after the base refresh; failures are
     * only logged.
     */
    @Override
    public void fetch() {
        super.fetch();
        try {
            favorite.setImageResource(magazine.getIsFavorite() == 1 ? R.mipmap.ic_favorite_theme : R.mipmap.ic_favorite);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The subscribe button is hidden for subscribers and for magazines free in both editions, and
     * shown otherwise. magazine must be set and subscribe() must have run before this is called.
     */
    @Override
    public void reCheckUser() {
        super.reCheckUser();
        if (UserInstance.isSubscribed(context) || (magazine.isFree(true) && magazine.isFree(false)))
            subscribeText.setVisibility(View.GONE);
        else subscribeText.setVisibility(View.VISIBLE);
    }

    /**
     * The base constructor runs before _init_, which builds the views and loads the first
     * magazine.
     */
    public MagazineView(MagazineActivity context) {
        super(context);
        _init_();
    }
}
