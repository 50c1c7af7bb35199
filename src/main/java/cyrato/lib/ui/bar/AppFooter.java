/*
 * Builds a bottom navigation bar with one equal-width cell for each FooterItem in LIST. Each cell
 * holds an icon column, a hidden red badge and a hidden underline. The constructor builds the
 * cells through container() and footerItem(), which store each cell's column, badge and underline
 * in three maps keyed by item. A tap goes to select(), which walks those maps to swap icons, scale
 * them and fade underlines, then reports the item through CallBack. setCounter and setAlert reuse
 * the badge map to show a number or a plain dot.
 */
package cyrato.lib.ui.bar;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cyrato.R;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;

import java.util.HashMap;

public class AppFooter extends FrameLayout {
    private ViewManager context;
    private CallBack callback;
    private int width;

    /**
     * The order here sets the left-to-right order of the cells, and its length is the divisor for
     * each cell's width.
     */
    public static final FooterItem[] LIST = new FooterItem[]{FooterItem.HOME, FooterItem.MAGAZINES, FooterItem.ARTICLES, FooterItem.SEARCH, FooterItem.PROFILE};
    /**
     * While false, no title views are built, so each column holds only its icon and select() skips
     * every title step.
     */
    private static final boolean WITH_TITLE = false;
    /**
     * Each column's child 0 is the icon, and child 1 is the title only when WITH_TITLE is true;
     * select() depends on this order.
     */
    private HashMap<FooterItem, LinearLayout> map = new HashMap<>();
    private HashMap<FooterItem, AppText> alerts = new HashMap<>();
    private HashMap<FooterItem, View> subMap = new HashMap<>();
    /**
     * Null until the first select(); select() returns early when asked for this same item, so
     * repeated taps do not fire the callback again.
     */
    public FooterItem current;

    public AppFooter(ViewManager context, CallBack callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // The first entry of dimen is split evenly over the items; with 1080 and five items, each
        // cell is 216 px wide, with the remainder truncated.
        width = (int) (context.dimen[0] / LIST.length);
        setBackgroundResource(R.color.colorAccent);
        if(context.isMaterial){
            setElevation(context.margin);
        }
        addView(container());
    }

    public interface CallBack{
        void onSelect(FooterItem item);
    }

    private View container(){
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for(FooterItem item: LIST){
            container.addView(footerItem(item));
        }
        return container;
    }

    /**
     * Constructor arguments run name, on, off, which differs from the field order; on is the
     * selected drawable and off the idle one.
     */
    public enum FooterItem {
        HOME("", R.mipmap.footer_home_on, R.mipmap.footer_home),
        MAGAZINES("", R.mipmap.footer_magazine_on, R.mipmap.footer_magazine),
        ARTICLES("", R.mipmap.footer_article_on, R.mipmap.footer_article),
        SEARCH("", R.mipmap.footer_search_on, R.mipmap.footer_search),
        PROFILE("", R.mipmap.footer_profile_on, R.mipmap.footer_profile);

        private int off, on;
        private String name;
        FooterItem(String name, int on, int off) {
            this.name = name;
            this.off = off;
            this.on = on;
        }
    }

    /**
     * Children go into the cell in this order: centered column, then badge, then underline, so the
     * later views draw over the earlier ones. All three are also stored in their maps here.
     */
    private View footerItem(final FooterItem item){
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout column =  new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        column.addView(icon(item));
        if(WITH_TITLE) {
            column.addView(text(item));
        }
        mainLayout.addView(column);
        if(context.isMaterial){
            mainLayout.setBackground(context.rippleWideBackground(context.parseColor(R.color.colorPrimaryFade)));
        } else {
            mainLayout.setBackgroundResource(context.selectableBackground());
        }
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item);
            }
        });
        mainLayout.addView(alert(item));

        mainLayout.addView(subLine(item));
        map.put(item, column);
        return mainLayout;
    }

    /**
     * A bar context.tiny high, pinned to the cell's bottom edge. Alpha starts at 0 so it stays
     * invisible until select() fades it in.
     */
    private View subLine(FooterItem item){
        View v = new View(context);
        v.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, context.tiny, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        v.setBackgroundResource(R.color.colorPrimary);
        if(context.isMaterial){
            v.setElevation(context.line);
        }
        v.setAlpha(0);
        subMap.put(item, v);
        return v;
    }

    private View text(FooterItem item){
        AppText view = new AppText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = context.tiny;
        view.setLayoutParams(params);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(2);
        view.setTextColor(Color.LTGRAY);
        view.setText(item.name);
        // Titles start at 0.8 scale, the idle size that select() animates between.
        view.setScaleY(0.8f);
        view.setScaleX(0.8f);
        return view;
    }

    private View icon(FooterItem item){
        // The icon's base is the smaller of cell width and toolbar_size, taken at 12/30 of that;
        // with width 216 and toolbar_size 168 it is 168 * 12 / 30 = 67 px.
        int size = width > context.toolbar_size ? context.toolbar_size : width;
        size = (int) (size * 12f / 30f);
        ImageView v = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        v.setLayoutParams(params);
        v.setImageResource(item.off);
        // Icons start at the idle 0.8 scale; select() grows the chosen one to 1.
        v.setScaleY(0.8f);
        v.setScaleX(0.8f);
        return v;
    }

    /**
     * A red oval badge of context.margin square, placed from the cell's top-left with a first
     * offset of half the cell width plus context.small. It starts GONE until setCounter or
     * setAlert shows it.
     */
    private View alert(FooterItem item){
        AppText view = new AppText(context);
        if(context.isMaterial){
            view.setElevation(5);
        }
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        view.setMaxLines(1);
        view.setLayoutParams(RelativeParams.get(context.margin, context.margin, new int[]{(width/2) + context.small, context.medium, 0,0}
                , new long[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT}));
        ShapeDrawable circle = new ShapeDrawable();
        OvalShape oval = new OvalShape();
        circle.getPaint().setColor(Color.RED);
        circle.setShape(oval);
        view.setBackgroundDrawable(circle);
        view.setVisibility(GONE);
        alerts.put(item, view);
        return view;
    }

    /**
     * Sets current before looping, so the early return also blocks re-entry for the same item.
     * Every cell is visited: the chosen one gets its on icon, scale 1 and underline alpha 1, while
     * each other cell returns to its off icon, 0.8 scale and alpha 0.
     */
    public void select(FooterItem selected){
        if(selected == current) return;
        current = selected;
        for(FooterItem item: map.keySet()){
            LinearLayout view = map.get(item);
            ImageView icon = (ImageView) view.getChildAt(0);
            // With WITH_TITLE false the column has one child, so this is null and is only used
            // inside the WITH_TITLE branches.
            AppText text = (AppText) view.getChildAt(1);
            View subLine = subMap.get(item);
            if(item == selected){
                icon.setImageResource(item.on);
                icon.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleY(1);
                icon.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleX(1);
                if(WITH_TITLE) {
                    text.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleY(1);
                    text.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleX(1);
                    text.setTextColor(context.parseColor(R.color.colorAccent));
                }
                subLine.animate().setDuration(200).setInterpolator(new AccelerateInterpolator()).alpha(1);
            } else {
                icon.setImageResource(item.off);
                icon.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(0.8f);
                icon.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(0.8f);
                if(WITH_TITLE) {
                    text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(0.8f);
                    text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(0.8f);
                    text.setTextColor(Color.LTGRAY);
                }
                subLine.animate().setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(0);
            }
        }
        // The callback runs after the visuals are set, whether select() came from a tap or from
        // code.
        callback.onSelect(selected);
    }

    /**
     * Returns null for an item that has no cell.
     */
    public AppText getCounter(FooterItem item){
        if(alerts != null && alerts.containsKey(item)){
           return alerts.get(item);
        }
        return null;
    }

    /**
     * A counter above zero shows its text from formatPrice at full scale. Zero or a negative value
     * hides the badge, and the scale is still reset to 1.
     */
    public void setCounter(FooterItem item, int counter){
        if(alerts != null && alerts.containsKey(item)){
            if(counter > 0){
                alerts.get(item).setText(context.formatPrice(counter));
                alerts.get(item).setVisibility(VISIBLE);
            } else {
                alerts.get(item).setVisibility(GONE);
            }
            alerts.get(item).setScaleX(1f);
            alerts.get(item).setScaleY(1f);
        }
    }

    /**
     * Shows or hides the badge as a small dot at 0.6 scale without changing its text, unlike
     * setCounter's full-size badge.
     */
    public void setAlert(FooterItem item, boolean alert){
        if(alerts != null && alerts.containsKey(item)){
            alerts.get(item).setVisibility(alert ? VISIBLE : GONE);
            alerts.get(item).setScaleX(0.6f);
            alerts.get(item).setScaleY(0.6f);
        }
    }
}
