/*
 * Shows a list of articles, magazines, messages or reader pages in a RecyclerView, building every
 * item view in code instead of inflating layouts. The Type given to the constructor picks both the
 * builder that createView uses and the binder that onBindViewHolder uses. Builders tag child views
 * with fixed numeric ids. Holder looks those ids up with findViewById, so a binder can only fill
 * views that its builder created. Sizes come from spacing values and dimen copied from the
 * BaseActivity, with dimen[0] used as the width to split. Item clicks put the chosen model into
 * AppInstance before opening another activity.
 */
package cyrato.adaptor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.activity.DataListActivity;
import cyrato.activity.FeedActivity;
import cyrato.activity.MagazineActivity;
import cyrato.activity.ReaderActivity;
import cyrato.instance.AppInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.ViewInterface;
import cyrato.lib.ui.dialog.AppListDialog;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Content;
import cyrato.model.Feed;
import cyrato.model.Magazine;
import cyrato.model.Message;

import java.io.File;
import java.util.ArrayList;

public class Adaptor extends RecyclerView.Adapter<Adaptor.Holder> implements ViewInterface {


    /**
     * Hosting activity. It supplies the spacing values, toPx, image loading, date and number
     * formatting, colour parsing and redirect, all of which the builders and binders use.
     */
    private BaseActivity context;
    /**
     * Raw list whose elements must match type: Feed for ARTICLE_*, Magazine for MAGAZINE_*,
     * Message for MESSAGE and Content for PAGE. Each binder casts list.get(position), so any other
     * element throws ClassCastException during binding.
     */
    public ArrayList list;
    /**
     * Fixed at construction, so every row uses the same family of layouts; getItemViewType only
     * separates the first row for two of the types.
     */
    private Type type;
    private AppListDialog.Listener listener;
    public boolean isMaterial;
    /**
     * Pixel dimensions copied from the activity; only dimen[0] is read, as the full width that the
     * grid layouts divide into columns.
     */
    public float[] dimen;
    /**
     * Pixel spacing values copied once in the constructor, so later changes to the activity's
     * fields do not reach views built after that.
     */
    public int toolbar_size, margin, small, tiny, big, line, medium;

    /**
     * Takes the list by reference and copies the activity's layout values into the public fields
     * above.
     */
    public Adaptor(BaseActivity context, ArrayList list, Type type) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;

    }

    /**
     * Returns the adapter's own list, so a caller that edits it changes what the RecyclerView
     * shows; notifying the adapter of the change is left to the caller.
     */
    public ArrayList getList() {
        return list;
    }

    /**
     * viewType is the value from getItemViewType; each holder wraps a freshly built view tree.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView(viewType));
    }

    /**
     * Position 0 of ARTICLE_GRID and MAGAZINE_HOME gets view type 1, so the RecyclerView keeps its
     * holder apart from the rest. Every other row gets the base adapter's default, 0. ARTICLE_GRID
     * makes the type-1 card full width, while MAGAZINE_HOME shrinks the type-0 covers instead.
     */
    @Override
    public int getItemViewType(int position) {
        if ((type == Type.ARTICLE_GRID || type == Type.MAGAZINE_HOME) && position == 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    /**
     * Reads the list size on each call, so the count follows any change to the shared list.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setListener(AppListDialog.Listener listener) {
        this.listener = listener;
    }

    // region create view
    private View createView(int viewType) {
        // Groups the types by family. The same grouping is repeated in onBindViewHolder and must
        // stay in step with it. Any Type not listed gets an empty Space.
        switch (type) {
            case ARTICLE_GRID:
            case ARTICLE_HORIZONTAL:
            case ARTICLE_SEARCH:
            case ARTICLE_BIG:
                return articleItem(viewType);
            case MAGAZINE_GRID:
            case MAGAZINE_HOME:
            case MAGAZINE_BIG:
            case MAGAZINE_HORIZONTAL:
                return magazineItem(viewType);
            case MESSAGE:
                return messageItem(viewType);
            case PAGE:
                return pageItem(viewType);

            default:
                return new Space(context);
        }
    }

    /**
     * Builds a page thumbnail: a white FrameLayout holding the image with a hidden selection bar
     * at its bottom, a one-line caption beneath, and id-tagged spacers on both sides.
     */
    private View pageItem(int viewType) {
        int width_i = context.toPx(95);
        int height_i;

        if (type == Type.MAGAZINE_GRID) {
            width_i = (int) ((dimen[0] - (medium * 3)) / 3);
        }
        // Keeps a 1.31 height-to-width ratio. For example, 95dp at density 2 gives 190px wide and
        // (int)(190 * 1.31) = 248px high.
        height_i = (int) (width_i * 1.31f);

        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView image = new ImageView(context);
        image.setId(65402636);
        image.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(LinearParams.get(width_i, height_i, new int[]{medium, small, medium, medium}, Gravity.CENTER));
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        frame.setBackgroundDrawable(shape);
        if (isMaterial) frame.setElevation(line);

        // selection indicator, faded in for the current page
        View reaction = new View(context);
        // Holder reads this id as function. setPage animates its alpha, and it starts at 0, so no
        // bar shows until a selected page is bound.
        reaction.setId(99666203);
        if (isMaterial) reaction.setElevation(line);
        reaction.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, small, Gravity.BOTTOM));
        reaction.setBackgroundColor(context.parseColor(R.color.colorPrimary));
        reaction.setAlpha(0);

        AppText title = new AppText(context);
        // Holder reads this id as title; setPage writes the formatted page number here.
        title.setId(65403686);
        title.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_HORIZONTAL));
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(1);
        title.setTextColor(Color.DKGRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        title.setTypeface(Typeface.SANS_SERIF);

        frame.addView(image);
        frame.addView(reaction);
        layout.addView(frame);
        layout.addView(title);
        // Left and right spacers use the ids that Holder reads as spaceLeft and spaceRight.
        // setPage hides the right one and shows the left one only for the first page.
        parent.addView(space(256664));
        parent.addView(layout);
        parent.addView(space(256666));

        return parent;
    }

    /**
     * Builds a message card: a CardView inside a full-width frame, wrapping a RelativeLayout. In
     * that layout, children are placed by id rules rather than by the order they are added.
     */
    private View messageItem(int viewType) {

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(LinearParams.get(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        CardView parent = new CardView(context);
        parent.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, medium, margin, small}));
        parent.setRadius(small);
        parent.setCardBackgroundColor(Color.WHITE);
        parent.setCardElevation(tiny);

        View bot = new View(context);
        // Thin primary-coloured strip, tiny pixels high. Its BELOW rule points at the description
        // id, so it follows the description however many lines that text takes.
        bot.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, tiny, new long[]{RelativeLayout.BELOW, 65198333}));
        bot.setBackgroundResource(R.color.colorPrimary);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // The rules reference sibling ids, so the title and description must keep their ids for
        // the BELOW placements to resolve.
        layout.addView(alert());
        layout.addView(title(65403686)); // title
        layout.addView(title(6583341)); // date
        layout.addView(title(65198333)); // description
        layout.addView(bot);
        parent.addView(layout);
        frame.addView(parent);

        return frame;
    }

    /**
     * Star badge of size big, pinned to the top-right corner. Negative top and right margins of
     * medium plus tiny pull it partly past that corner, and it is tilted 7 degrees. Its id makes
     * it Holder.image, which setMessage hides for read messages.
     */
    private View alert() {
        int size = big;
        ImageView alert = new ImageView(context);
        alert.setLayoutParams(RelativeParams.get(size, size, new int[]{0, -medium - tiny, -medium - tiny, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        alert.setBackgroundResource(R.drawable.ic_star_primary);
        alert.setRotation(7);
        alert.setId(65402636);

        return alert;
    }

    /**
     * Builds one of the message texts, with the id choosing its style. Any id outside the three
     * cases gets only ellipsizing and right gravity, with no layout params.
     */
    private View title(int id) {

        AppText title = new AppText(context);
        title.setId(id);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.RIGHT);
        switch (id) {
            case 6583341: //date
                // The date sits at the parent's left on the top band, with no vertical rule.
                title.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, medium + tiny, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT}));
                title.setMaxLines(1);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                title.setTextColor(Color.GRAY);
                title.setCompoundDrawablePadding(small);
                title.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_date), null, null, null);
                break;
            case 65403686: // title
                title.bold();
                title.setMaxLines(3);
                // The 80dp left margin keeps the right-aligned title, also on the top band, clear
                // of the date at the left. At most 3 lines are shown.
                title.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{context.toPx(80), medium, margin, 0}));
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                title.setTextColor(Color.BLACK);
                break;
            case 65198333: // description
                // Placed BELOW the title, so a three-line title pushes the description down.
                title.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, medium, margin, margin}, new long[]{RelativeLayout.BELOW, 65403686}));
                // A cap of 300 lines lets long message bodies show almost in full inside the card.
                title.setMaxLines(300);
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                title.setTextColor(Color.DKGRAY);
                title.setLinkTextColor(context.parseColor(R.color.colorAccent));
                break;
        }

        return title;
    }

    /**
     * Builds an article card. A vertical parent holds a clickable horizontal row (spacer,
     * CardView, spacer) and then a bottom spacer. The card stacks the image, a fade overlay, a tag
     * label and a text bar at its bottom.
     */
    private View articleItem(int viewType) {
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(LinearParams.get(type == Type.ARTICLE_GRID ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(type == Type.ARTICLE_GRID ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setId(2000882);
        // This row carries the click id that Holder reads as click; the selectable background
        // gives press feedback for the listener that setArticle sets.
        layout.setBackgroundResource(context.selectableBackground());

        // Weight-1 spacer, used only in the status/date row below.
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(0, line, 1f));

        LinearLayout reaction = new LinearLayout(context);
        if (isMaterial) reaction.setElevation(small);
        // ARTICLE_BIG lays the bar out horizontally: the circular visit badge first, then the
        // title, which takes the remaining width through its weight.
        if (type == Type.ARTICLE_BIG) {
            reaction.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.BOTTOM));
            reaction.setOrientation(LinearLayout.HORIZONTAL);
            reaction.addView(articleTv(99666204)); // visit
        } else {
            reaction.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            reaction.setOrientation(LinearLayout.VERTICAL);
        }
        reaction.addView(articleTv(65403686)); // title
        // Only ARTICLE_SEARCH and ARTICLE_GRID get the status/date row, and only their binder
        // branch writes holder.status and holder.date.
        if (type != Type.ARTICLE_HORIZONTAL && type != Type.ARTICLE_BIG) {
            LinearLayout subReaction = new LinearLayout(context);
            subReaction.setOrientation(LinearLayout.HORIZONTAL);
            subReaction.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The weight-10 space() is placed before the status and the weight-1 space between
            // status and date. With both visible, the row's free width splits 10/11 before the
            // status and 1/11 between. When setArticle hides space(), the status starts at the
            // left and the date is pushed to the end.
            subReaction.addView(space());
            subReaction.addView(articleTv(45334353));// status
            subReaction.addView(space);
            subReaction.addView(articleTv(6583341)); // date
            reaction.addView(subReaction);
        }

        // Layer in the fade colour, laid over the image and under the white texts added after it.
        View trans = new View(context);
        trans.setBackgroundResource(R.color.fade);
        trans.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (isMaterial) trans.setElevation(line);

        CardView frame = new CardView(context);
        frame.setCardBackgroundColor(Color.WHITE);
        frame.setCardElevation(tiny);

        // Grid cards have square corners; every other article type uses a medium radius.
        if (type == Type.ARTICLE_BIG) frame.setRadius(medium);
        else if (type == Type.ARTICLE_HORIZONTAL) {
            frame.setRadius(medium);
        } else if (type == Type.ARTICLE_GRID) {
            frame.setRadius(0);
        } else {
            frame.setRadius(medium);
        }
        // Card size by type. ARTICLE_BIG is 267dp wide at 16:9, so at density 3 that is 801px by
        // (int)(801 * 9 / 16) = 450px. ARTICLE_HORIZONTAL is a fixed 170 by 185dp. ARTICLE_SEARCH
        // is 135dp high and 16/9 of that wide.
        if (type == Type.ARTICLE_BIG) {
            int width = context.toPx(267);
            int height = (int) (width * 9.0f / 16.0f);
            frame.setLayoutParams(LinearParams.get(width, height, new int[]{medium, medium, medium, medium}));
        } else if (type == Type.ARTICLE_HORIZONTAL) {
            int width = context.toPx(170);
            int height = context.toPx(185);
            frame.setLayoutParams(LinearParams.get(width, height, new int[]{medium, medium, medium, medium}));
        } else if (type == Type.ARTICLE_GRID) {
            // With dimen[0] = 1080 and medium = 24, the first grid card is 1080 - 48 = 1032px wide
            // and the others are (1080 - 72) / 2 = 504px. All grid cards are 540px high.
            int width = (int) (viewType == 1 ? dimen[0] - (medium * 2) : (dimen[0] - (medium * 3)) / 2f);
            int height = (int) (dimen[0] / 2f);
            frame.setLayoutParams(LinearParams.get(width, height, new int[]{small, medium, small, 0}));
        } else {
            int height = context.toPx(135);
            int width = (int) (height * 16.0f / 9);
            frame.setLayoutParams(LinearParams.get(width, height, new int[]{medium, medium, medium, medium}));
        }
        // In a FrameLayout, later children draw above earlier ones. With isMaterial, the
        // elevations set on the overlay, tag and bar also decide what is on top.
        frame.addView(articleImage());
        frame.addView(trans);
        frame.addView(articleTv(514514)); // tag
        frame.addView(reaction);
        // Spacer ids map to Holder.spaceLeft, spaceRight and spaceBottom, which setArticle shows
        // or hides by position.
        layout.addView(space(256664));
        layout.addView(frame);
        layout.addView(space(256666));
        parent.addView(layout);
        parent.addView(space(256665));

        return parent;
    }


    /**
     * Builds one article text view styled by its id. Any other id falls to default and is returned
     * unstyled, with no layout params.
     */
    private View articleTv(int id) {

        AppText text = new AppText(context);
        text.setId(id);
        switch (id) {
            case 45334353: // status
                // View-count text with the eye icon on its right; setArticle fills it for the grid
                // and search types.
                text.setTextColor(Color.LTGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                if (type == Type.MAGAZINE_BIG)
                    text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.LEFT));
                else
                    text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));

                text.setMaxLines(1);
                text.setTypeface(Typeface.SANS_SERIF);
                text.setCompoundDrawablePadding(small);
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_view), null);
                break;
            // Tag label in the card's top corner. ARTICLE_HORIZONTAL makes it a one-line date with
            // a clock icon. ARTICLE_BIG places it at the top-right and other types at the
            // top-left, each 22dp high.
            case 514514: //tag
                if (isMaterial) text.setElevation(tiny);
                if (type == Type.ARTICLE_HORIZONTAL) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    text.setTextColor(Color.WHITE);
                    text.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.TOP | Gravity.LEFT));
                    text.setMaxLines(1);
                    text.setCompoundDrawablePadding(small);
                    text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_timestamp_white), null, null, null);
                    // This break leaves the switch early, so the shared settings after the if/else
                    // apply only to the non-horizontal variants.
                    break;
                } else if (type == Type.ARTICLE_BIG) {
                    int height = context.toPx(22);
                    text.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, height, new int[]{medium, medium, medium, medium}, Gravity.TOP | Gravity.RIGHT));
                } else {
                    int height = context.toPx(22);
                    text.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, height, new int[]{medium, medium, medium, medium}, Gravity.TOP | Gravity.LEFT));
                }
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(1);
                text.setTextColor(Color.WHITE);
                break;
            case 6583341: // date
                text.setTextColor(Color.LTGRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));
                text.setMaxLines(1);
                text.setCompoundDrawablePadding(small);
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_timestamp), null);
                break;
            // White title, right-aligned, up to 2 lines. In ARTICLE_BIG it has width 0 and weight
            // 1, sharing the row with the visit badge. Elsewhere it spans the bar in bold and gets
            // a bottom margin only for ARTICLE_HORIZONTAL, which has no status row beneath it.
            case 65403686: // title
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.RIGHT);
                text.setMaxLines(2);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                if (type == Type.ARTICLE_BIG)
                    text.setLayoutParams(LinearParams.get(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));
                else {
                    text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, medium, type == Type.ARTICLE_HORIZONTAL ? medium : 0}));
                    text.bold();
                }
                break;
            // Circular 35dp badge with an eye icon above a 9dp count. Holder reads it as detail,
            // and setArticle writes the visit count into it for ARTICLE_BIG.
            case 99666204:
                if (isMaterial) text.setElevation(tiny);
                int size = context.toPx(35);
                text.setLayoutParams(LinearParams.get(size, size, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));
                text.setBackgroundResource(R.drawable.shape_circle_white);
                text.setTextColorResource(R.color.colorPrimary);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(1);
                text.setTypeface(Typeface.SANS_SERIF);
                text.setCompoundDrawablePadding(0);
                text.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.ic_visibility_primary), null, null);
                break;
            default:
                break;
        }


        return text;
    }

    /**
     * Fills its parent and crops to cover it. Holder reads it as image, which context.loadImage
     * fills.
     */
    private View articleImage() {
        ImageView image = new ImageView(context);
        image.setId(65402636);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return image;
    }

    // endregion

    // region space
    private View space() {
        // Zero-width spacer with weight 10 and line height. Its id becomes Holder.space, which
        // setArticle shows only for the first grid card.
        Space space = new Space(context);
        space.setId(9777947);
        space.setLayoutParams(LinearParams.get(0, line, 10f));
        return space;
    }

    // endregion

    // region magazine item

    private View magazineItem(int viewType) {
        // Cover size. The default is 115dp wide with a 1.31 height ratio. MAGAZINE_GRID fits three
        // per row: with dimen[0] = 1080 and medium = 24, (1080 - 96) / 3 = 328px wide and
        // (int)(328 * 1.31) = 429px high.
        int width_i = context.toPx(115);
        int height_i;

        if (type == Type.MAGAZINE_GRID) {
            width_i = (int) ((dimen[0] - (medium * 4)) / 3);
        }
        height_i = (int) (width_i * 1.31f);

        // MAGAZINE_HOME rows other than the first have view type 0 and shrink. At density 2, 115dp
        // gives 230px, so the height is 301px; with medium = 24, (301 - 24) / 2 = 138px high and
        // 138 / 1.31 rounds down to 105px wide.
        if (viewType == 0 && type == Type.MAGAZINE_HOME) {
            height_i = (int) ((height_i - medium) * 1.f / 2);
            width_i = (int) (height_i * 1.f / 1.31f);
        }

        // Applied last, so MAGAZINE_BIG always ends up 267dp wide at 16:9, whatever the steps
        // above computed.
        if (type == Type.MAGAZINE_BIG) {
            width_i = context.toPx(267);
            height_i = (int) (width_i * 9.0f / 16.0f);
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundResource(context.selectableBackground());
        layout.setId(2000882);

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(context);
        image.setId(65402636);
        // The else belongs to the inner if, so neither elevation is set unless isMaterial is true.
        if (isMaterial)
            if (type == Type.MAGAZINE_HOME && viewType == 0)
                image.setElevation(tiny);
            else
                image.setElevation(small);

        // The smaller type-0 home covers and the grid covers get small margins; the full-size home
        // cover and the other types get medium margins.
        if (type == Type.MAGAZINE_HOME)
            image.setLayoutParams(FrameParams.get(width_i, height_i, viewType == 0 ? new int[]{small, small, small, small} : new int[]{medium, medium, medium, medium}, Gravity.CENTER));
        else if (type == Type.MAGAZINE_GRID)
            image.setLayoutParams(FrameParams.get(width_i, height_i, new int[]{small, small, small, small}, Gravity.CENTER));
        else
            image.setLayoutParams(FrameParams.get(width_i, height_i, new int[]{medium, medium, medium, medium}, Gravity.CENTER));

        // A white shape is set as the image's background, drawn behind its content.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        image.setBackgroundDrawable(shape);

        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image);

        // Only MAGAZINE_BIG gets the fade overlay and the name labels. Other magazine types show
        // just the cover image.
        if (type == Type.MAGAZINE_BIG) {
            View trans = new View(context);
            // Same size as the image; its top and left margins of medium line it up over the
            // image's own medium margin.
            trans.setLayoutParams(FrameParams.get(width_i, height_i, new int[]{medium, medium, 0, 0}));
            trans.setBackgroundResource(R.color.fade);
            if (isMaterial) trans.setElevation(small);
            frame.addView(trans);
            frame.addView(magazineDetail(viewType, width_i));
        }
        layout.addView(space(256664));
        layout.addView(frame);
        layout.addView(space(256666));
        return layout;
    }


    /**
     * Strip as wide as the card, anchored to the bottom. Both labels are (width_i - margin) / 2
     * wide, so with 801px and a margin of 48 each is 376px. One label sits at the bottom-left and
     * the other at the bottom-right.
     */
    private View magazineDetail(int viewType, int width_i) {
        FrameLayout layout = new FrameLayout(context);
        if (isMaterial) layout.setElevation(margin);
        layout.setLayoutParams(FrameParams.get(width_i, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.BOTTOM));
        layout.addView(magazineTv(65403686, (int) (((width_i - margin) * 1.f / 2)))); //name
        layout.addView(magazineTv(45334353, (int) (((width_i - margin) * 1.f / 2)))); //name
        return layout;
    }


    /**
     * The title id gives a left-aligned sans-serif bold label; any other id gives a right-aligned
     * label made bold through AppText.bold. Both use white 14dp text capped at 5 lines.
     */
    private View magazineTv(int id, int width_i) {

        AppText text = new AppText(context);
        text.setId(id);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setMaxLines(5);
        if (id == 65403686) {
            text.setLayoutParams(FrameParams.get(width_i, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.LEFT | Gravity.BOTTOM));
            text.setGravity(Gravity.LEFT | Gravity.CENTER);
            text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        } else {
            text.setLayoutParams(FrameParams.get(width_i, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}, Gravity.RIGHT | Gravity.BOTTOM));
            text.setGravity(Gravity.RIGHT | Gravity.CENTER);
            text.bold();
        }

        return text;
    }


    /**
     * Ids 256665 and 256663 give full-width vertical gaps of margin height. Any other id gives a
     * horizontal gap of line height, small wide in the grid types and medium wide otherwise.
     * Holder reads these ids as the spaceBottom, spaceTop, spaceLeft and spaceRight fields.
     */
    private View space(int id) {
        Space space = new Space(context);
        space.setId(id);
        if (id == 256665 || id == 256663) {
            space.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, margin));
        } else {
            if (type == Type.MAGAZINE_GRID || type == Type.ARTICLE_GRID)
                space.setLayoutParams(LinearParams.get(small, line));
            else
                space.setLayoutParams(LinearParams.get(medium, line));
        }

        return space;
    }

    // endregion

    // region set data

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Must mirror createView's grouping: each binder reaches Holder fields that only the
        // matching builder creates.
        switch (type) {
            case ARTICLE_BIG:
            case ARTICLE_GRID:
            case ARTICLE_HORIZONTAL:
            case ARTICLE_SEARCH:
                setArticle(holder, position);
                break;
            case MAGAZINE_BIG:
            case MAGAZINE_GRID:
            case MAGAZINE_HOME:
            case MAGAZINE_HORIZONTAL:
                setMagazine(holder, position);
                break;
            case MESSAGE:
                setMessage(holder, position);
                break;
            case PAGE:
                setPage(holder, position);
                break;
        }
    }

    /**
     * Fills a message card. Every visibility is set in both branches, because recycled holders
     * keep whatever a previous message left.
     */
    private void setMessage(Holder holder, int position) {
        Message message = (Message) list.get(position);
        holder.title.setText(message.getMessage_title());
        holder.description.setText(message.getMessage_body());

        // A null date is made INVISIBLE rather than GONE, so it keeps its space and the title
        // position does not shift.
        if (message.getMessage_date() == null) {
            holder.date.setVisibility(View.INVISIBLE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(message.getMessage_date());
        }

        // Turns web links, phone numbers and other patterns in the body into links. Any Throwable
        // is printed and ignored, leaving plain text.
        try {
            Linkify.addLinks(holder.description, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(holder.description, Linkify.ALL);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Only an is_read value of 1 hides the star; every other value shows it.
        if (message.getIs_read() == 1) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills an article card and sets which spacers show, based on its position and type.
     */
    private void setArticle(Holder holder, int position) {
        final Feed feed = (Feed) list.get(position);
        // Grid spacing by position. Position 0, the full-width card, shows both side spacers. Odd
        // positions show the left spacer, so position 3 gives (3 - 1) % 2 = 0. Even positions
        // above 0 show the right one, so position 4 gives 3 % 2 = 1. The bottom spacer shows only
        // at position 7.
        if (type == Type.ARTICLE_GRID) {
            if (position == 7) holder.spaceBottom.setVisibility(View.VISIBLE);
            else holder.spaceBottom.setVisibility(View.GONE);
            if (position == 0) holder.space.setVisibility(View.VISIBLE);
            else holder.space.setVisibility(View.GONE);
            if (position == 0) {
                holder.spaceLeft.setVisibility(View.VISIBLE);
                holder.spaceRight.setVisibility(View.VISIBLE);
            } else if (position - 1 == 0 || (position - 1) % 2 == 0) {
                holder.spaceLeft.setVisibility(View.VISIBLE);
                holder.spaceRight.setVisibility(View.GONE);
            } else {
                holder.spaceLeft.setVisibility(View.GONE);
                holder.spaceRight.setVisibility(View.VISIBLE);
            }
        } else {
            // ARTICLE_BIG creates no space() view, so holder.space is null there and needs the
            // check. ARTICLE_SEARCH hides its tag label but keeps its space in the layout.
            if (type != Type.ARTICLE_HORIZONTAL) {
                if (type == Type.ARTICLE_SEARCH) {
                    holder.label.setVisibility(View.INVISIBLE);
                }
                if (holder.space != null) holder.space.setVisibility(View.GONE);
            }
            holder.spaceBottom.setVisibility(View.GONE);
            holder.spaceLeft.setVisibility(View.GONE);
            // Outside the grid, only the first item gets a spacer, on its right.
            if (position == 0) holder.spaceRight.setVisibility(View.VISIBLE);
            else holder.spaceRight.setVisibility(View.GONE);
        }

        context.loadImage(feed.getPost_image(), holder.image);

        // The label and detail fields get different data by type. ARTICLE_HORIZONTAL puts the date
        // in the tag. ARTICLE_BIG puts the visit count in the badge. Grid and search items get a
        // category pill in the category colour, padded with spaces, plus the count and date in
        // their row.
        switch (type) {
            case ARTICLE_HORIZONTAL:
                holder.label.setText(context.formatDate(feed.getCreate_date()));
                break;
            case ARTICLE_BIG:
                holder.detail.setText(context.formatNumbers(feed.getPost_visit()));
                break;
            default:
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(feed.getCategory_color());
                if (type == Type.ARTICLE_BIG)
                    shape.setCornerRadius(small);
                else shape.setCornerRadius(margin);
                holder.label.setBackgroundDrawable(shape);
                holder.label.setText("   " + feed.getCategory_name() + "   ");
                holder.status.setText(context.formatNumbers(feed.getPost_visit()));
                holder.date.setText(context.formatDate(feed.getCreate_date()));
                break;
        }

        holder.title.setText(feed.getPost_title());

        // Replaced on every bind, so a recycled holder opens the item now shown. The final feed is
        // captured and stored in the AppInstance singleton before FeedActivity opens.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.getInstance().setFeed(feed);
                context.redirect(FeedActivity.class);
            }
        });
    }

    /**
     * Fills a magazine cover and sets its spacers. MAGAZINE_GRID uses three columns.
     */
    private void setMagazine(Holder holder, int position) {
        final Magazine magazine = (Magazine) list.get(position);
        if (type == Type.MAGAZINE_GRID) {
            holder.spaceLeft.setVisibility(View.GONE);
            // With three columns, positions 2, 5 and 8 show only the right spacer, and positions
            // 0, 3 and 6 show only the left one. Middle positions such as 4 ((4 + 1) % 3 = 2) show
            // both.
            if ((position + 1) % 3 == 0) {
                holder.spaceRight.setVisibility(View.VISIBLE);
                holder.spaceLeft.setVisibility(View.GONE);
            } else if (position == 0 || ((position + 1) % 3) == 1) {
                holder.spaceLeft.setVisibility(View.VISIBLE);
                holder.spaceRight.setVisibility(View.GONE);
            } else {
                holder.spaceRight.setVisibility(View.VISIBLE);
                holder.spaceLeft.setVisibility(View.VISIBLE);
            }
        } else {
            holder.spaceLeft.setVisibility(View.GONE);
            // Outside the grid, only the first item gets a spacer, on its right.
            if (position == 0) holder.spaceRight.setVisibility(View.VISIBLE);
            else holder.spaceRight.setVisibility(View.GONE);
        }

        // Only the MAGAZINE_BIG layout has title and status views. It gets the English name, the
        // Persian name and the banner image; other types load only the cover.
        if (type == Type.MAGAZINE_BIG) {
            holder.title.setText(magazine.getMagazines_name_en());
            holder.status.setText(magazine.getMagazines_name_fa());
            context.loadImage(magazine.getMagazines_picbanner(), holder.image);
        } else {
            context.loadImage(magazine.getMagazines_piccover(), holder.image);
        }

        // In a DataListActivity whose listType is OFFLINE, the click records the magazine as
        // currentMagazine and stores its Persian content if present, else its English content. It
        // then opens ReaderActivity and returns before the MagazineActivity redirect.
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.getInstance().setMagazine(magazine);
                if (context instanceof DataListActivity) {
                    if (((DataListActivity) context).listType == DataListActivity.DataType.OFFLINE) {
                        ((DataListActivity) context).currentMagazine = magazine;
                        AppInstance.getInstance().setContent(magazine.hasPersian() ? magazine.getPersian() : magazine.getEnglish());
                        context.redirect(ReaderActivity.class);

                        return;
                    }
                }
                context.redirect(MagazineActivity.class);
            }
        });
    }

    /**
     * Fills a page thumbnail. Only the first page gets its left spacer, and the right spacer is
     * always hidden.
     */
    private void setPage(Holder holder, int position) {
        final Content content = (Content) list.get(position);
        holder.spaceRight.setVisibility(View.GONE);
        if (position == 0) holder.spaceLeft.setVisibility(View.VISIBLE);
        else holder.spaceLeft.setVisibility(View.GONE);

        // The caption is the one-based page number passed through context.formatPrice, so position
        // 0 becomes 1.
        holder.title.setText(context.formatPrice(position + 1));

        // A local file at the content path is preferred when the path is non-null and exists;
        // otherwise the image is loaded from content.getImage().
        if (content.getPath() != null && new File(content.getPath()).exists())
            context.loadImageFile(content.getPath(), holder.image);
        else
            context.loadImage(content.getImage(), holder.image);

        // The selection bar fades over 250ms on each bind, to full alpha when the page is selected
        // and to 0 when not.
        if (content.isSelected()) holder.function.animate().alpha(1).setDuration(250);
        else holder.function.animate().alpha(0).setDuration(250);

        // The listener is on the whole item root and acts only when the host activity is a
        // ReaderActivity.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof ReaderActivity)
                    ((ReaderActivity) context).changePage(content);
            }
        });
    }

    // endregion

    // region holder
    public static class Holder extends RecyclerView.ViewHolder {

        /**
         * Each field is looked up once by id. Ids the built layout does not set leave their fields
         * null, so a binder may only touch fields its own builder creates.
         */
        View parent, click, space, lineView, layout, function;
        TextView title, description, price, date, counter, address, status, time, label, detail, function_1, function_2, function_3, function_4, function_5, function_6;
        ImageView image, avatar, icon;
        View spaceLeft, spaceRight, spaceBottom, spaceTop;


        /**
         * Looks up the fixed ids once per holder, so binding does not search the tree again.
         */
        public Holder(View root) {
            super(root);
            parent = root;
            click = root.findViewById(2000882);
            space = root.findViewById(9777947);
            lineView = root.findViewById(987779941);
            layout = root.findViewById(51484514);
            function = root.findViewById(99666203);

            icon = root.findViewById(200000882);
            avatar = root.findViewById(65408636);
            image = root.findViewById(65402636);
            title = root.findViewById(65403686);
            date = root.findViewById(6583341);
            description = root.findViewById(65198333);
            status = root.findViewById(45334353);
            detail = root.findViewById(99666204);
            label = root.findViewById(514514);
            counter = root.findViewById(2651699);
            address = root.findViewById(654869);
            price = root.findViewById(651114);
            time = root.findViewById(1666600);
            spaceLeft = root.findViewById(256664);
            spaceRight = root.findViewById(256666);
            spaceBottom = root.findViewById(256665);
            spaceTop = root.findViewById(256663);
            function_1 = root.findViewById(146845);
            function_2 = root.findViewById(146846);
            function_3 = root.findViewById(146847);
            function_4 = root.findViewById(146848);
            function_5 = root.findViewById(146849);
            function_6 = root.findViewById(146850);
        }

    }
    // endregion

    public enum Type {
        /**
         * Each constant picks an item builder and binder. ARTICLE_* bind Feed, MAGAZINE_* bind
         * Magazine, MESSAGE binds Message and PAGE binds Content.
         */
        MAGAZINE_HORIZONTAL,
        MAGAZINE_HOME,
        MAGAZINE_BIG,
        ARTICLE_BIG,
        MAGAZINE_GRID,
        ARTICLE_HORIZONTAL,
        ARTICLE_SEARCH,
        ARTICLE_GRID,
        MESSAGE,
        PAGE
    }
}
