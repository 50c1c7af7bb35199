package cyrato.view;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.activity.ShareActivity;
import cyrato.lib.BaseView;
import cyrato.lib.adaptor.AppAdaptor;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.RelativeParams;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Invite-a-friend screen: a 3-column grid of the apps that take shared text. AppAdaptor sends the
 * share text with the referral link to the tapped app.
 */
public class ShareView extends BaseView<ShareActivity> {

    public ShareView(ShareActivity context) {
        super(context);
        // AppAdaptor draws white labels, so the screen sits on the primary colour.
        setBackgroundResource(R.color.colorPrimary);
        // The grid fills the screen and the toolbar is added last to draw over it. AppAdaptor
        // gives the first row a top margin of 1.5 × toolbar_size, which clears the toolbar.
        addView(list());
        addView(toolbar());
    }

    private View list() {
        RecyclerView listView = new RecyclerView(context);
        listView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        listView.setAdapter(new AppAdaptor(context));
        return listView;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.RIGHT);
        toolbar.setText("دعوت از دوستان", Gravity.CENTER);
        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));
        return toolbar;
    }
}
