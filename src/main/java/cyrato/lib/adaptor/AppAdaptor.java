/*
 * Lists every installed activity that accepts a plain-text ACTION_SEND, sorted by label, as a tile
 * with its icon and label. Tapping a tile sends the app's share text plus a referral link straight
 * to that activity. getItemViewType returns the position, so each position is created with its own
 * view type, and createView uses it to give the first three tiles an extra top margin. Holder
 * finds the icon and label through the IMAGE and TEXT ids that createView assigns.
 */
package cyrato.lib.adaptor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Handshake;
import cyrato.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AppAdaptor extends RecyclerView.Adapter<AppAdaptor.Holder> {
    private ArrayList<ResolveInfo> list;
    private BaseActivity context;
    private int size;
    private final static int IMAGE = 54515, TEXT = 14815;

    public AppAdaptor(BaseActivity con) {
        context = con;
        list = getApps();
        if (list.size() > 0) {
            // Labels are compared case-insensitively with the arguments swapped, so apps end up in
            // descending label order.
            Collections.sort(list, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo a, ResolveInfo b) {
                    String labelA = String.valueOf(a.loadLabel(context.getPackageManager()));
                    String labelB = String.valueOf(b.loadLabel(context.getPackageManager()));
                    return labelB.compareToIgnoreCase(labelA);
                }
            });
        }
        // Icon tiles are 55 units square, converted through the activity's toPx.
        size = context.toPx(55);
    }

    /**
     * Any failure in the query is printed and leaves the list empty, or holding whatever was added
     * before the failure, so the adapter then shows fewer or no tiles.
     */
    private ArrayList<ResolveInfo> getApps() {
        ArrayList<ResolveInfo> list = new ArrayList<>();

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name));
            sendIntent.setType("text/plain");

            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sendIntent, 0);
            for (ResolveInfo info : resInfos) {
                if (info != null) {
                    list.add(info);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Does nothing when the stored user or handshake is missing. The sent text is the handshake's
     * share text, a blank line, then a link whose ref parameter is the user's phone number.
     */
    private void share(ResolveInfo resolve) {
        try {
            User user = UserInstance.getUser(context);
            Handshake handshake = UserInstance.getHandshake(context);
            if (user == null || handshake == null) {
                return;
            }

            String url = "https://share.example/intro.html?ref=" + user.getPhone_number();
            url = handshake.getInformation().getShare_text() + "\n\n" + url;

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, url);
            share.setType("text/plain");
            // Targets the exact activity chosen, so no chooser is shown; a failure to start it is
            // caught and printed.
            share.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
            share.setPackage(resolve.resolvePackageName);
            context.startActivity(share);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView(viewType));
    }

    /**
     * The parameter is the adapter position, passed through getItemViewType. Positions 0 to 2 get
     * a top margin of toolbar_size × 1.5, for example 90 units when toolbar_size is toPx(60); all
     * others get 0.
     */
    private View createView(int position) {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.setMargins(0, position <= 2 ? (int) (context.toolbar_size * 1.5f) : 0, 0, 0);
        linear.setLayoutParams(params);

        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.topMargin = context.small;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(lp);
        image.setId(IMAGE);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        AppText text = new AppText(context);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setGravity(Gravity.CENTER);
        text.setId(TEXT);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[] {0, context.medium, 0, context.small}));
        text.bold();
        // Material devices get an accent-colored ripple background; others fall back to the
        // activity's selectable background.
        if (context.isMaterial) {
            linear.setBackground(context.rippleWideBackground(context.parseColor(R.color.colorAccent)));
        } else {
            linear.setBackgroundResource(context.selectableBackground());
        }
        linear.addView(image);
        linear.addView(text);
        return linear;
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ResolveInfo app = list.get(position);
        holder.avatar.setImageDrawable(app.loadIcon(context.getPackageManager()));
        holder.text.setText(app.loadLabel(context.getPackageManager()));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row a distinct view type, so views are not shared
        // between positions and createView can vary the margin per position.
        return position;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private AppText text;
        private View layout;

        public Holder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(IMAGE);
            text = (AppText) view.findViewById(TEXT);
            layout = view;
        }
    }
}
