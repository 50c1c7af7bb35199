/*
 * Builds the main screen's profile tab and keeps it in step with the signed-in user. The tab has a
 * collapsing app bar with a background image and a subscription button, a user card anchored to
 * the bottom of that bar, and a scrolling menu of rows that each open another activity. The
 * builder methods run once, from the constructor, and store the views that reCheckUser later
 * shows, hides or relabels, so reCheckUser must run only after coordinator() has built them.
 * Picking a new avatar uploads the file first, then sends the returned address in a second
 * request.
 */
package cyrato.view.main;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import cyrato.R;
import cyrato.activity.AboutActivity;
import cyrato.activity.DataListActivity;
import cyrato.activity.MainActivity;
import cyrato.activity.MessageActivity;
import cyrato.activity.ProfileActivity;
import cyrato.activity.ShareActivity;
import cyrato.activity.SignActivity;
import cyrato.instance.AppInstance;
import cyrato.lib.BaseView;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.AppAvatar;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.button.AppTextButton;
import cyrato.lib.ui.params.CoordinatorParams;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Media;
import cyrato.model.User;

import java.io.File;
import java.util.HashMap;

public class ProfilePage extends MainPage {
    /**
     * Each drawable resource id does two jobs: it is the key that item(), title() and the click
     * switch branch on, and it is the image shown by icon(). The switch cases need these ids to be
     * distinct compile-time constants.
     */
    private static final int PROFILE = R.mipmap.drawer_profile;
    private static final int SHARE = R.mipmap.drawer_share;
    private static final int FAVORITE = R.mipmap.drawer_favorite;
    private static final int OFFLINE = R.drawable.drawer_offline;
    private static final int INBOX = R.mipmap.drawer_inbox;
    private static final int RULES = R.mipmap.drawer_rules;
    private static final int ABOUT = R.mipmap.drawer_info;
    private static final int LOGIN = R.drawable.drawer_login;
    private static final int EXIT = R.mipmap.drawer_exit;

    /**
     * These rows are kept so reCheckUser can toggle them. sideItems groups the five rows that only
     * make sense for a signed-in user.
     */
    private LinearLayout sideItems, exitRow, loginRow;

    private AppText text;
    private View circle;
    private AppAvatar appAvatar;

    private AppTextButton subscribeText;
    /**
     * Tracks which button style is currently applied, so the offset listener restyles the button
     * only when the bar moves between fully open and not fully open. It starts true because
     * subscribe() builds the open-bar outline style.
     */
    private boolean isExpanded = true;
    /**
     * Expanded height of the app bar. For example, a toolbar_size of 56 px gives 168 px.
     */
    private int height = toolbar_size * 3;

    public ProfilePage(final MainActivity context) {
        super(context);
        addView(coordinator());
        // The builders above have just filled every field this call dereferences. Calling it
        // earlier would hit null views.
        reCheckUser();
    }

    private View coordinator() {
        CoordinatorLayout view = new CoordinatorLayout(context);
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));

        // Child order matters here: the user card is added last, so it draws over the app bar and
        // the list it overlaps.
        view.addView(header());
        view.addView(list());
        view.addView(userProfile());

        return view;
    }

    private View list() {
        NestedScrollView view = new NestedScrollView(context);
        view.setSmoothScrollingEnabled(true);
        // ScrollingViewBehavior places the list below the app bar and passes its scrolls on, which
        // is what collapses the bar.
        view.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // Sets the menu order from top to bottom: login, the signed-in group, rules, about and
        // exit, with spacing above and below. reCheckUser hides whichever of login or exit does
        // not apply.
        content.addView(space());
        content.addView(item(LOGIN));
        content.addView(sideItems());
        content.addView(item(RULES));
        content.addView(item(ABOUT));
        content.addView(item(EXIT));
        content.addView(space());

        view.addView(content);
        return view;
    }

    private View sideItems() {
        sideItems = new LinearLayout(context);
        sideItems.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        sideItems.setOrientation(LinearLayout.VERTICAL);

        sideItems.addView(item(PROFILE));
        sideItems.addView(item(SHARE));
        sideItems.addView(item(FAVORITE));
        sideItems.addView(item(OFFLINE));
        sideItems.addView(item(INBOX));

        return sideItems;
    }

    /**
     * Builds one full-width menu row of toolbar height for the given resource id. The id picks the
     * click target, the label and the icon.
     */
    private View item(int id) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));
        view.setBackgroundResource(selectableBackground());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (id) {
                    case PROFILE:
                        context.redirect(ProfileActivity.class);
                        break;
                    case SHARE:
                        context.redirect(ShareActivity.class);
                        break;
                    case FAVORITE:
                        // The data list activity reads its mode from the shared AppInstance. That
                        // mode must be set before the redirect, and the same holds for the about
                        // type below.
                        AppInstance.getInstance().setDataListType(DataListActivity.DataType.FAVORITE);
                        context.redirect(DataListActivity.class);
                        break;
                    case OFFLINE:
                        AppInstance.getInstance().setDataListType(DataListActivity.DataType.OFFLINE);
                        context.redirect(DataListActivity.class);
                        break;
                    case INBOX:
                        context.redirect(MessageActivity.class);
                        break;
                    case RULES:
                        AppInstance.getInstance().setAboutType(AboutActivity.AboutType.RULE);
                        context.redirect(AboutActivity.class);
                        break;
                    case ABOUT:
                        AppInstance.getInstance().setAboutType(AboutActivity.AboutType.ABOUT);
                        context.redirect(AboutActivity.class);
                        break;
                    case LOGIN:
                        context.redirect(SignActivity.class);
                        break;
                    case EXIT:
                        // Exit asks for confirmation first, and the logout only happens in the
                        // confirm callback.
                        context.showAlertMessage("آیا از حساب کاربری خود خارج میشوید؟",
                                "    بله، خارج میشوم    ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        context.logout();
                                    }
                                });
                        break;
                }
            }
        });

        // The children run left to right as chevron, optional badge, title and icon. The icon
        // therefore sits at the right edge and the title is right-aligned between them.
        view.addView(chevron(id));

        if (id == INBOX)
            view.addView(alert());

        view.addView(title(id));
        view.addView(icon(id));

        // Only the exit and login rows are kept, since reCheckUser switches between them.
        if (id == EXIT)
            exitRow = view;
        else if (id == LOGIN)
            loginRow = view;

        return view;
    }

    /**
     * Builds the red dot for unread messages. The circle field ends up holding the dot of the last
     * row built with INBOX, which list() builds exactly once.
     */
    private View alert() {
        circle = new View(context);
        circle.setLayoutParams(LinearParams.get(medium, medium, new int[]{margin, small, small, small}, Gravity.CENTER_VERTICAL));
        if (isMaterial)
            circle.setElevation(line);
        circle.setBackgroundResource(R.drawable.shape_circle_red);
        return circle;
    }

    private View title(int id) {
        AppText text = new AppText(context);
        text.setTextColor(Color.BLACK);
        // A zero width with weight 1 makes the title take whatever width the chevron, badge and
        // icon leave over.
        text.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1.0F, Gravity.CENTER_VERTICAL));
        text.setMaxLines(1);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.bold();
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        switch (id) {
            case PROFILE:
                text.setText("پروفایل کاربری");
                break;
            case ABOUT:
                text.setText("درباره ما");
                break;
            case LOGIN:
                text.setText("ورود / ثبت نام");
                break;
            case EXIT:
                text.setText("خروج از حساب کاربری");
                break;
            case RULES:
                text.setText("قوانین و مقررات");
                break;
            case FAVORITE:
                text.setText("علاقه مندی های من");
                break;
            case OFFLINE:
                text.setText("مجلات دانلود شده");
                break;
            case INBOX:
                text.setText("صندوق پیام");
                break;
            case SHARE:
                text.setText("معرفی به دوستان");
                break;
        }
        return text;
    }

    private View icon(int id) {
        int size = toPx(25);
        ImageView image = new ImageView(context);
        image.setLayoutParams(LinearParams.get(size, size, new int[]{medium, 0, margin, 0}, Gravity.CENTER_VERTICAL));
        image.setImageResource(id);
        return image;
    }

    private View chevron(int id) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(LinearParams.get(big, big, new int[]{margin, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        image.setImageResource(R.drawable.ic_chevron_left_primary);
        if (id == EXIT)
            image.setVisibility(View.GONE);
        return image;
    }

    private View space() {
        Space view = new Space(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, big));
        return view;
    }

    /**
     * Builds the user card, with its name text and avatar, over the bottom edge of the app bar.
     */
    private View userProfile() {
        FrameLayout view = new FrameLayout(context);
        // anchored to the app bar created in header()
        view.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, 99666201, Gravity.BOTTOM));
        if (isMaterial)
            view.setElevation(toPx(50));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The bottom margin of one toolbar height lifts the card's content up off the bar's bottom
        // edge.
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, toolbar_size}));
        layout.addView(spaceH());
        layout.addView(userTitle());
        layout.addView(userAvatar());
        view.addView(layout);

        return view;
    }

    private View userTitle() {
        text = new AppText(context);
        text.setTextColor(Color.WHITE);
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        text.setMaxLines(3);
        text.setGravity(Gravity.RIGHT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        text.bold();
        return text;
    }

    private View userAvatar() {
        int size = toPx(120);
        appAvatar = new AppAvatar(context, size);
        appAvatar.setLayoutParams(LinearParams.get(size, size, new int[]{medium, medium, margin, medium}, Gravity.CENTER_VERTICAL));
        appAvatar.setEdit(true);
        // Shows the picked local image at once, before the upload finishes, then starts the
        // two-step upload.
        appAvatar.setListener(new AppAvatar.Listener() {
            @Override
            public void onImagePicked(String path) {
                context.loadImageFile(path, appAvatar.getImage());
                uploadAvatar(path);
            }
        });
        return appAvatar;
    }

    private View header() {
        AppBarLayout header = new AppBarLayout(context);
        // This id has to match the anchor id passed in userProfile(), or the user card loses its
        // anchor.
        header.setId(99666201);
        header.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, height, new AppBarLayout.Behavior()));
        // An offset of 0 means the bar is fully open, and any other offset means it has started
        // collapsing. When it collapses, the button turns into a filled white pill with black
        // text. When it is fully open again, it goes back to a white outline with white text.
        // Because of the isExpanded check, the restyle happens once per change: offsets of -10 and
        // then -20 restyle only at -10.
        header.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The listener is registered before subscribe() creates the button, so it can be
                // called while the field is still null.
                if (subscribeText == null) return;

                if (verticalOffset == 0 && !isExpanded) {
                    GradientDrawable border = new GradientDrawable();
                    border.setColor(Color.TRANSPARENT);
                    border.setCornerRadius(margin);
                    border.setStroke(line, Color.WHITE);
                    subscribeText.setBackgroundDrawable(border);
                    subscribeText.setTextColor(Color.WHITE);
                    isExpanded = true;
                } else if (verticalOffset != 0 && isExpanded) {
                    GradientDrawable border = new GradientDrawable();
                    border.setColor(Color.WHITE);
                    border.setCornerRadius(margin);
                    subscribeText.setBackgroundDrawable(border);
                    subscribeText.setTextColor(parseColor(R.color.black));
                    isExpanded = false;
                }
            }
        });

        CollapsingToolbarLayout collapsing = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // SCROLL together with EXIT_UNTIL_COLLAPSED lets the bar shrink down to its pinned toolbar
        // instead of scrolling fully off screen.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsing.setLayoutParams(params);
        collapsing.setScrimAnimationDuration(200);
        collapsing.setContentScrimResource(R.color.colorPrimary);

        AppToolbar toolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams toolbarParams = new CollapsingToolbarLayout.LayoutParams(
                MATCH_PARENT, toolbar_size + big + medium);
        // On Material devices the status bar height is added as a top margin, so the pinned
        // toolbar stays below the status bar.
        toolbarParams.setMargins(0, isMaterial ? context.getStatusBarSize() : 0, 0, 0);
        toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        toolbarParams.gravity = Gravity.TOP;
        toolbar.setLayoutParams(toolbarParams);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.getContainer().addView(subscribe());

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        CollapsingToolbarLayout.LayoutParams imageParams = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        imageParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        image.setLayoutParams(imageParams);
        image.setImageResource(R.mipmap.profile_background);

        collapsing.addView(image);
        collapsing.addView(toolbar);

        header.addView(collapsing);
        return header;
    }

    private View subscribe() {
        subscribeText = new AppTextButton(context);
        subscribeText.setLayoutParams(FrameParams.get(WRAP_CONTENT, toPx(30), new int[]{medium, medium, medium, medium}, Gravity.TOP | Gravity.LEFT));
        subscribeText.setMaxLines(1);
        if (isMaterial)
            subscribeText.setElevation(small);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setCornerRadius(margin);
        border.setStroke(line, Color.WHITE);
        subscribeText.setBackgroundDrawable(border);
        subscribeText.setTextColor(Color.WHITE);
        subscribeText.setGravity(Gravity.CENTER);
        subscribeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subscribeText.bold();
        // The padding spaces inside the label widen the wrap-content button. reCheckUser uses the
        // same padding for every label it sets.
        subscribeText.setText("         خرید اشتراک         ");
        subscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showSliding(ViewManager.Type.Subscription);
            }
        });

        return subscribeText;
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();

        if (context.user != null) {
            String name = context.user.getFullName() + "\n" + context.user.getPhone_number();
            Spannable spannable = new SpannableString(name);
            // Shrinks only the text from the newline onward to 13 dip, so the phone number is
            // smaller than the 18 dip name. For "AB\n123", the newline is at index 2 and the span
            // covers indexes 2 to 6.
            spannable.setSpan(new AbsoluteSizeSpan(13, true), name.indexOf("\n"), name.length(), 0);
            text.setText(spannable);

            appAvatar.loadImage(context.user.getAvatar(), R.mipmap.user_avatar);
            // Avatar editing stays enabled only while a user is signed in. setAvatar depends on
            // that, because it writes through to context.user.
            appAvatar.setEdit(true);
            exitRow.setVisibility(View.VISIBLE);
            loginRow.setVisibility(View.GONE);
            sideItems.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when messages arrive.
            circle.setVisibility(context.user.getNew_messages() > 0 ? View.VISIBLE : View.INVISIBLE);

            if (UserInstance.isSubscribed(context))
                subscribeText.setText("         ارتقاء اشتراک (" + context.formatPrice(UserInstance.getRemain(context)) + ")         ");
            else
                subscribeText.setText("         خرید اشتراک         ");
        } else {
            text.setText("کاربر مهمان");
            appAvatar.loadImage(R.mipmap.user_avatar);
            appAvatar.setEdit(false);
            sideItems.setVisibility(View.GONE);
            exitRow.setVisibility(View.GONE);
            circle.setVisibility(View.INVISIBLE);
            loginRow.setVisibility(View.VISIBLE);

            subscribeText.setText("         خرید اشتراک         ");
        }
    }

    /**
     * This is the first of the two avatar requests: it sends the picked file as the "file"
     * parameter. On success it does not stop the spinner, because setAvatar takes over and clears
     * it when its own request ends.
     */
    private void uploadAvatar(final String path) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("file", new File(path));

        context.oracle().uploadFile(new ResultInterface() {
            @Override
            public void onBefore() {
                appAvatar.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // The address is forwarded only when every level of the response is present;
                // otherwise the reply counts as an error.
                Media media = BaseView.GSON.fromJson(result, Media.class);
                // Each level of the parsed reply is checked in turn, since any one of them can be
                // null.
                if (media != null && media.getData() != null && media.getData().getImage_address() != null)
                    setAvatar(media.getData().getImage_address());
                else
                    onError(null);
            }

            @Override
            public void onError(String error) {
                appAvatar.setRefreshing(false);
                // The callback itself is passed along with the message.
                showError(this, error);
            }

            @Override
            public void onConnection() {
                appAvatar.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // A retry uploads the same file path again from scratch.
                uploadAvatar(path);
            }
        }, params);
    }

    /**
     * This is the second request: it sends a User that carries only the new avatar address.
     */
    private void setAvatar(final String response) {
        User user = new User();
        user.setAvatar(response);
        context.oracle().setAvatar(new ResultInterface() {
            @Override
            public void onBefore() {
                appAvatar.setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                appAvatar.setRefreshing(false);
                // The change is made in memory and then persisted through UserInstance, so the
                // stored user matches the server. Here context.user is assumed to be non-null,
                // which the edit toggle in reCheckUser makes sure of.
                context.user.setAvatar(response);
                UserInstance.setUser(context.user, context);
            }

            @Override
            public void onError(String error) {
                appAvatar.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                appAvatar.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // A retry resends only this second request and reuses the address that has already
                // been uploaded.
                setAvatar(response);
            }
        }, user);
    }
}
