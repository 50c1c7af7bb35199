/*
 * A RecyclerView adapter whose row layout is chosen by the Type given at construction. SEARCH
 * builds a white card with a circular image on the right, a title and detail stack beside it, and
 * a full-size clickable overlay on top. ITEM builds a text row with a check icon at its right
 * edge. The constructor copies the activity's size values into public fields, which ViewInterface
 * code can read. Binding dispatches to setSearch or setItem by the same Type. Holder finds views
 * by fixed numeric ids that must match those assigned in the builders.
 */
package cyrato.lib.adaptor;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.ViewInterface;
import cyrato.lib.ui.dialog.AppListDialog;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.text.AppText;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SearchAdaptor extends RecyclerView.Adapter<SearchAdaptor.Holder> implements ViewInterface {
    private BaseActivity context;
    private ArrayList list;
    private AppListDialog.Listener listener;
    private Type type;
    public float[] dimen;
    public boolean isMaterial;
    public int big, toolbar_size, margin, tiny, medium, small, line;

    /**
     * The int and boolean fields are copied at construction and do not follow later changes in the
     * activity; dimen shares the activity's array reference.
     */
    public SearchAdaptor(BaseActivity context, ArrayList list, Type type) {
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

    public enum Type {SEARCH, ITEM}

    public ArrayList getList() {
        return list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView(viewType));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Only click, title, detail and image match ids assigned by the builders in this adapter;
         * the other lookups find nothing in these rows and stay null.
         */
        View lineView, click, parent, layout, space;
        ImageView icon, avatar, image;
        TextView title, description, date, status, detail, label, counter, time, price, address, function_1, function_2, function_3, function_4, function_5, function_6;

        public Holder(View view) {
            super(view);
            parent = view;
            // Id 2000882 is set on the ITEM row itself and on the SEARCH overlay, so click refers
            // to the tappable area in both layouts.
            click = view.findViewById(2000882);
            space = view.findViewById(9777947);
            lineView = view.findViewById(987779941);
            layout = view.findViewById(51484514);
            icon = (ImageView) view.findViewById(200000882);
            avatar = (ImageView) view.findViewById(65408636);
            image = (ImageView) view.findViewById(65402636);
            title = (TextView) view.findViewById(65403686);
            date = (TextView) view.findViewById(6583341);
            description = (TextView) view.findViewById(65198333);
            status = (TextView) view.findViewById(45334353);
            detail = (TextView) view.findViewById(99666204);
            label = (TextView) view.findViewById(514514);
            counter = (TextView) view.findViewById(2651699);
            address = (TextView) view.findViewById(654869);
            price = (TextView) view.findViewById(651114);
            time = (TextView) view.findViewById(1666600);
            function_1 = (TextView) view.findViewById(146845);
            function_2 = (TextView) view.findViewById(146846);
            function_3 = (TextView) view.findViewById(146847);
            function_4 = (TextView) view.findViewById(146848);
            function_5 = (TextView) view.findViewById(146849);
            function_6 = (TextView) view.findViewById(146850);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Dispatch must stay in step with createView, since each binder expects the views built
        // for the same Type.
        switch (type) {
            case SEARCH:
                setSearch(holder, position);
                break;
            case ITEM:
                setItem(holder, position);
                break;
        }
    }

    public void setListener(AppListDialog.Listener listener) {
        this.listener = listener;
    }

    /**
     * The view type is forwarded to the builders but does not change their output; a Space is
     * returned if the Type matches neither case.
     */
    private View createView(int viewType) {
        switch (type) {
            case SEARCH:
                return searchItem(viewType);
            case ITEM:
                return listItem(viewType);
        }
        return new Space(context);
    }

    private void setItem(Holder holder, final int position) {

    }

    private void setSearch(Holder holder, final int position) {

    }

    private View listItem(int viewType) {
        FrameLayout layout = new FrameLayout(context);
        // Row height is toolbar_size minus medium, for example toPx(60) − toPx(10). The text's
        // large end margin keeps it clear of the check icon.
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size - medium));
        layout.setBackgroundResource(context.selectableBackground());
        layout.setId(2000882);
        AppText text = new AppText(context);
        text.setId(65403686);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        text.setMaxLines(2);
        text.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{margin, 0, big, 0}));
        text.bold();
        ImageView check = new ImageView(context);
        // The check icon is big × big, aligned to the right and vertically centered, then scaled
        // to 70% so it sits inside that space.
        check.setLayoutParams(FrameParams.get(big, big, new int[]{0, 0, small, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        check.setScaleX(0.7f);
        check.setScaleY(0.7f);
        check.setImageResource(R.drawable.ic_check_gray);
        layout.addView(text);
        layout.addView(check);
        return layout;
    }

    private View searchItem(int viewType) {
        FrameLayout layout = new FrameLayout(context);
        // The card is toolbar_size + medium tall, with medium horizontal and tiny vertical
        // margins.
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, toolbar_size + medium, new int[]{medium, tiny, medium, tiny}));
        if (isMaterial) {
            layout.setElevation(1);
        }
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(searchIcon());
        layout.addView(searchBox());
        // The overlay is added last, so it is drawn above the icon and text. On Material its
        // medium elevation also keeps it over its siblings, so it receives the touches and shows
        // the selectable feedback.
        layout.addView(searchClickable());
        return layout;
    }

    private View searchTv(int id) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        text.setGravity(Gravity.RIGHT);
        text.setId(id);
        text.setEllipsize(TextUtils.TruncateAt.END);
        // The title id gets one bold black line at 13sp; any other id, the detail here, gets up to
        // two gray lines at 12sp, both right-aligned and ellipsized at the end.
        if (id == 65403686) {
            text.setMaxLines(1);
            text.bold();
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(Color.BLACK);
        } else {
            text.setMaxLines(2);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setTextColor(Color.GRAY);
        }
        return text;
    }

    private View searchClickable() {
        View click = new View(context);
        click.setId(2000882);
        if (isMaterial) {
            click.setElevation(medium);
        }
        click.setBackgroundResource(context.selectableBackground());
        click.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        return click;
    }

    private View searchBox() {
        int circle = context.toPx(50);
        // The end margin reserves room for the avatar and the margins on both sides of it. At a
        // scale of 2 px per unit, 40 + 100 + 40 = 180 px, so the text never runs under the image.
        int margin_end = margin + circle + margin;
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin_end, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        linear.addView(searchTv(65403686));
        linear.addView(searchTv(99666204));
        return linear;
    }

    private View searchIcon() {
        int circle = context.toPx(50);
        CircleImageView avatar = new CircleImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setId(65402636);
        // A 50-unit circle placed at the right with margin on both sides, matching the space
        // searchBox reserves.
        avatar.setLayoutParams(FrameParams.get(circle, circle, new int[]{margin, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return avatar;
    }
}
