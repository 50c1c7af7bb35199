/*
 * Provides one grid screen for several kinds of content, picking the kind and the optional
 * category from the AppInstance singleton. It stacks a colored band, a toolbar, a swipe-refresh
 * grid, an empty-state placeholder and, for offline content only, a delete-all button. The
 * activity pushes results in through fetch, which replaces the adapter's contents and shows the
 * placeholder only when the list is empty. The grid starts in the refreshing state until
 * setRefreshing(false) runs, either directly or through the delayed call in fetch(ArrayList).
 */
package cyrato.view;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cyrato.R;
import cyrato.activity.DataListActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.AppInstance;
import cyrato.instance.DownloadInstance;
import cyrato.lib.BaseView;
import cyrato.lib.ui.AppHolder;
import cyrato.lib.ui.AppSwipeRefresh;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.model.Category;
import cyrato.model.Magazine;

import java.util.ArrayList;
import java.util.Collections;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DataListView extends BaseView<DataListActivity> {

    private AppSwipeRefresh refreshLayout;
    private AppHolder holder;
    private Adaptor adaptor;
    /**
     * Both values are read once, during field initialization, before the constructor body runs.
     * AppInstance must therefore be set before this view is created, and later changes there do
     * not reach this view.
     */
    private Category category = AppInstance.getInstance().getCategory();
    private DataListActivity.DataType listType = AppInstance.getInstance().getDataListType();

    public DataListView(DataListActivity context) {
        super(context);

        // Only ARTICLE uses the article grid; every other type uses the magazine grid. The adapter
        // starts empty and is filled by fetch.
        adaptor = new Adaptor(context, new ArrayList<>(), listType == DataListActivity.DataType.ARTICLE ? Adaptor.Type.ARTICLE_GRID : Adaptor.Type.MAGAZINE_GRID);

        setBackgroundResource(R.color.white);
        // Later children draw over earlier ones. The band sits beneath everything, the placeholder
        // sits over the list, and the button sits on top.
        addView(pattern());
        addView(toolbar());
        addView(list());
        addView(placeHolder());
        if (listType == DataListActivity.DataType.OFFLINE)
            addView(fab());
    }

    private View fab() {
        FloatingActionButton button = new FloatingActionButton(context);
        button.setCompatElevation(small);
        button.setRippleColor(Color.BLACK);
        button.setImageResource(R.drawable.ic_delete);
        button.setSize(FloatingActionButton.SIZE_NORMAL);
        button.setSupportBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        button.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}));

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirming button gets a handler; dismissing the dialog any other way
                // leaves the saved data untouched.
                context.showAlertMessage("آیا مطمئنید که مجله های ذخیره شده را پاک میکنید؟", "    بله، پاک میکنم    ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Saved items are removed first. The adapter is then emptied and the
                        // placeholder shown directly, giving the same visible result as a fetch
                        // with no items.
                        DownloadInstance.removeAll(context);
                        adaptor.list.clear();
                        adaptor.notifyDataSetChanged();
                        holder.setVisibility(View.VISIBLE);

                        context.toast("مجله های ذخیره شده شما پاک شدند!");
                    }
                });
            }
        });

        return button;
    }

    private View pattern() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // placed below the toolbar (view id 99666201)
        relativeLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));

        View patternView = new View(context);
        // The band is 27/40 of dimen[1] tall, centered in the area below the toolbar. For example,
        // with dimen[1] = 1600 the band is 1080 px tall.
        patternView.setLayoutParams(RelativeParams.get(MATCH_PARENT, (int) (dimen[1] * 27f / 40f), new long[]{RelativeLayout.CENTER_IN_PARENT}));
        // The category color is used only for a CATEGORY list that actually has a category; every
        // other case falls back to the primary color.
        if (listType == DataListActivity.DataType.CATEGORY && category != null)
            patternView.setBackgroundColor(category.getColor());
        else
            patternView.setBackgroundResource(R.color.colorPrimary);

        relativeLayout.addView(patternView);

        return relativeLayout;
    }

    private View placeHolder() {
        if (listType == DataListActivity.DataType.ARTICLE)
            holder = new AppHolder(context, "مقاله ای یافت نشد");
        else
            holder = new AppHolder(context, "مجله ای یافت نشد");
        holder.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return holder;
    }

    private View list() {
        refreshLayout = new AppSwipeRefresh(context);
        refreshLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));
        // The spinner shows from the start, so the screen reads as loading until data arrives.
        refreshLayout.setRefreshing(true);

        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        if (listType == DataListActivity.DataType.ARTICLE){
            // The grid has two columns. Position 0 spans both, so the first article is full width;
            // positions 1 and 2 then share a row, 3 and 4 the next, and so on.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            // first article spans the full width
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? 2 : 1;
                }
            });
            listView.setLayoutManager(layoutManager);
        }
        else
            listView.setLayoutManager(new GridLayoutManager(context, 3));
        // This tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of the parent on updates.
        listView.setHasFixedSize(true);
        listView.setAdapter(adaptor);
        // The list bounces on vertical overscroll.
        OverScrollDecoratorHelper.setUpOverScroll(listView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        refreshLayout.addView(listView);

        return refreshLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.RIGHT);
        // TAG titles come from the category's tag. CATEGORY falls back to a generic title when no
        // category is set. The final branch covers every remaining type.
        if (listType == DataListActivity.DataType.TAG)
            toolbar.setText(category.getTag(), Gravity.CENTER);
        else if (listType == DataListActivity.DataType.CATEGORY) {
            if (category != null)
                toolbar.setText(category.getMcategory_name(), Gravity.CENTER);
            else
                toolbar.setText("مجلات", Gravity.CENTER);
        }
        else if (listType == DataListActivity.DataType.ARTICLE) {
            toolbar.setText("مقالات", Gravity.CENTER);
        }
        else if (listType == DataListActivity.DataType.OFFLINE) {
            toolbar.setText("مجلات آفلاین", Gravity.CENTER);
        }
        else {
            toolbar.setText("علاقه مندی ها", Gravity.CENTER);
        }
        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));

        return toolbar;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * The contents are replaced with the array's items in order, and the placeholder shows only
     * for an empty result. Unlike the ArrayList overload, the spinner is left as it is.
     */
    public void fetch(Object[] objects) {
        adaptor.list.clear();
        Collections.addAll(adaptor.list, objects);
        adaptor.notifyDataSetChanged();

        holder.setVisibility(adaptor.getList().size() > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * The contents are replaced with the magazines, the placeholder is toggled, and the spinner
     * stops one second later through a delayed post on this view.
     */
    public void fetch(ArrayList<Magazine> list) {
        adaptor.list.clear();
        adaptor.list.addAll(list);
        adaptor.notifyDataSetChanged();

        holder.setVisibility(adaptor.getList().size() > 0 ? View.GONE : View.VISIBLE);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 1000);

    }
}
