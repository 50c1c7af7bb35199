/*
 * Shows the user's inbox: a toolbar, a pull-to-refresh list of messages below it and a centred
 * placeholder. fetch() replaces the list with the given messages plus one welcome entry built from
 * the stored handshake. setRefreshing drives the pull-to-refresh spinner, which starts out
 * spinning.
 */
package cyrato.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.activity.MessageActivity;
import cyrato.adaptor.Adaptor;
import cyrato.lib.BaseView;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.ui.AppHolder;
import cyrato.lib.ui.AppSwipeRefresh;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.model.Handshake;
import cyrato.model.Message;

import java.util.ArrayList;
import java.util.Collections;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

@SuppressLint("ViewConstructor")
public class MessageView extends BaseView<MessageActivity> {
    private Adaptor adaptor;
    private AppSwipeRefresh refreshLayout;
    private AppHolder holder;

    public MessageView(MessageActivity context) {
        super(context);
        // The adapter is created before the children because list() attaches it to the
        // RecyclerView.
        adaptor = new Adaptor(context, new ArrayList<>(), Adaptor.Type.MESSAGE);
        setBackgroundResource(R.color.white);
        addView(toolbar());
        addView(list());
        addView(placeHolder());
    }

    private View placeHolder() {
        holder = new AppHolder(context, "پیامی برای شما وجود ندارد");
        holder.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private View list() {
        refreshLayout = new AppSwipeRefresh(context);
        // Placed below the toolbar by its id, 99666201, which toolbar() assigns.
        refreshLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201}));
        // Starts out spinning; it keeps spinning until setRefreshing(false) is called.
        refreshLayout.setRefreshing(true);

        RecyclerView view = new RecyclerView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setHasFixedSize(true);
        view.setAdapter(adaptor);

        refreshLayout.addView(view);
        return refreshLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.RIGHT);
        toolbar.setText("صندوق پیام", Gravity.CENTER);
        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));
        return toolbar;
    }

    public void fetch(Message[] messages) {
        // The handshake's information provides the welcome text for the extra entry added below.
        Handshake handshake = UserInstance.getHandshake(context);
        // The whole list is replaced on each call rather than merged, so repeated fetches do not
        // duplicate rows.
        adaptor.list.clear();
        Collections.addAll(adaptor.list, messages);
        // The welcome entry is always added last, so the list holds messages.length + 1 rows; for
        // example, two messages give three rows and an empty array gives one.
        adaptor.list.add(Message.sample(handshake.getInformation().getWelcome_text()));
        adaptor.notifyDataSetChanged();
        holder.setVisibility(adaptor.getList().size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // The base class state and the pull-to-refresh spinner are kept in step.
        refreshLayout.setRefreshing(refreshing);
    }
}
