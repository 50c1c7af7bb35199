/*
 * Builds the right-side navigation drawer for the main screen. It is a fixed-width scrolling
 * column with an avatar and name header, a divider, a sign-in button, one row per category, about
 * and rules entries, and a version line. Tapping a row stores the choice in the AppInstance
 * singleton, then redirects to the matching activity, which reads that choice. reCheckUser keeps
 * the header and the sign-in button in step with context.user. It runs at the end of construction
 * and again whenever the base class calls it.
 */
package cyrato.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import cyrato.R;
import cyrato.activity.AboutActivity;
import cyrato.activity.DataListActivity;
import cyrato.activity.MainActivity;
import cyrato.activity.SignActivity;
import cyrato.instance.AppInstance;
import cyrato.lib.BaseView;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.ui.AppAvatar;
import cyrato.lib.ui.button.AppTextButton;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Category;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DrawerView extends BaseView<MainActivity> {

    private AppAvatar appAvatar;
    private AppText nameText;
    private AppTextButton textButton;
    private ProgressBar progressBar;

    public DrawerView(MainActivity context) {
        super(context);
        // The drawer is 180 dp wide. Right gravity makes DrawerLayout slide it in from the right
        // edge.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(toPx(180f), MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        this.setLayoutParams(params);
        this.setBackgroundResource(R.color.colorAccent);
        this.addView(container());
        // Must run last, because it writes into nameText, appAvatar and textButton, which
        // container() creates.
        reCheckUser();
    }

    private View container() {
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        linearLayout.addView(header());
        linearLayout.addView(line());

        linearLayout.addView(sign());

        linearLayout.addView(categoryContainer());

        // A drawable id serves as each entry's key: the same value picks the row's icon, its title
        // text and where a tap leads.
        linearLayout.addView(item(ABOUT));
        linearLayout.addView(item(RULES));

        linearLayout.addView(version());

        scrollView.addView(linearLayout);

        return scrollView;
    }

    private View categoryContainer() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, big}));

        // Categories are read once, when the drawer is built. A category added later shows only
        // after a new DrawerView is created.
        for (Category category : UserInstance.getCategories(context))
            container.addView(categoryItem(category));

        return container;
    }

    private View sign() {
        textButton = new AppTextButton(context);
        textButton.setTextColor(Color.BLACK);
        textButton.bold();
        // The button gets a white background with rounded corners of radius small.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(small);
        textButton.setBackgroundDrawable(gradientDrawable);
        textButton.setTextSize(COMPLEX_UNIT_DIP, 13);
        textButton.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(35f), new int[]{margin, margin, margin, big}));
        textButton.setText("ورود / ثبت نام");
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens sign-in only when no user is set and the button is fully opaque; any
                // lower alpha makes the tap do nothing.
                if (context.user == null && textButton.getAlpha() == 1)
                    context.redirect(SignActivity.class);
            }
        });

        return textButton;
    }

    /**
     * These constants are distinct drawable ids. The equality checks in item() and title() tell
     * the two entries apart by them.
     */
    private static final int ABOUT = R.drawable.drawer_about;
    private static final int RULES = R.drawable.drawer_rules;

    private View item(final int id) {

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size, new int[]{0, 0, 0, 0}));

        container.addView(title(id));
        container.addView(icon(id));
        container.setBackgroundResource(selectableBackground());
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about screen's type is stored before redirecting, so the same AboutActivity
                // shows either the about text or the rules.
                if (id == ABOUT) {
                    AppInstance.getInstance().setAboutType(AboutActivity.AboutType.ABOUT);
                    context.redirect(AboutActivity.class);
                } else if (id == RULES) {
                    AppInstance.getInstance().setAboutType(AboutActivity.AboutType.RULE);
                    context.redirect(AboutActivity.class);
                }
            }
        });

        return container;
    }

    private View icon(@DrawableRes int id) {
        // The icon is a square of side margin, kept margin away from the row's right edge.
        int width = margin;
        ImageView image = new ImageView(context);
        image.setLayoutParams(LinearParams.get(width, width, new int[]{medium, 0, margin, 0}, Gravity.CENTER_VERTICAL));
        image.setImageResource(id);
        return image;
    }

    private View title(@DrawableRes int id) {
        AppText title = new AppText(context);
        // A width of 0 with weight 1 lets the title fill the row's remaining width beside the
        // icon.
        title.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL));
        title.setTextColor(Color.WHITE);
        title.setMaxLines(1);
        title.setGravity(Gravity.RIGHT);
        title.setTextSize(COMPLEX_UNIT_DIP, 12);

        // Any id other than ABOUT or RULES leaves the title empty.
        if (id == ABOUT) {
            title.setText("درباره ما");
        } else if (id == RULES) {
            title.setText("قوانین و مقررات");
        }

        return title;
    }

    private View version() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, margin}));
        text.setTextColor(Color.LTGRAY);
        text.setMaxLines(1);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(COMPLEX_UNIT_DIP, 11);
        text.setTypeface(Typeface.SANS_SERIF);
        text.setText("Version 1.3.5");
        return text;
    }

    private View line() {
        View view = new View(context);
        // The divider is exactly 1 raw pixel tall, because the height is not passed through toPx.
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, 1));
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    private View header() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        container.addView(avatar());
        container.addView(name());

        return container;
    }

    private View categoryItem(final Category category) {
        AppText text = new AppText(context);
        // Each category row is drawn in that category's own color.
        text.setTextColor(category.getColor());
        text.setTextSize(COMPLEX_UNIT_DIP, 13);
        text.bold();
        text.setMaxLines(2);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50f)));
        text.setBackgroundResource(selectableBackground());
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        text.setText(category.getMcategory_name());
        text.setPadding(margin, 0, margin, 0);

        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category and the CATEGORY type are stored before redirecting, because
                // DataListView reads both from AppInstance when its fields initialize.
                AppInstance.getInstance().setCategory(category);
                AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
                context.redirect(DataListActivity.class);
            }
        });

        return text;
    }

    private View name() {
        nameText = new AppText(context);
        nameText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{medium, 0, medium, big},
                Gravity.CENTER_HORIZONTAL));
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(COMPLEX_UNIT_DIP, 15);
        nameText.setMaxLines(5);
        nameText.bold();
        nameText.setGravity(Gravity.CENTER);
        return nameText;
    }

    private View avatar() {
        int width = toPx(95f);
        appAvatar = new AppAvatar(context, width);
        appAvatar.setEdit(false);
        appAvatar.setLayoutParams(LinearParams.get(width, width,
                new int[]{0,big + (isMaterial ? context.getStatusBarSize() : 0), 0, margin - small - tiny},
                Gravity.CENTER_HORIZONTAL));
        // A circular accent background shows behind the image, and the white logo is the starting
        // picture until reCheckUser runs.
        appAvatar.getImage().setBackgroundResource(R.drawable.shape_circle_accent);
        appAvatar.loadImage(R.mipmap.logo_white);
        return appAvatar;
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();
        if (context.user == null) {
            nameText.setText("کاربر مهمان");
            appAvatar.loadImage(R.mipmap.logo_white);

            textButton.setVisibility(VISIBLE);
        } else {
            textButton.setVisibility(GONE);
            context.user.getPhone_number();
            nameText.setText(context.user.getFullName());
            appAvatar.loadImage(context.user.getAvatar(), R.mipmap.logo_white);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only the base class is updated; the drawer has no refresh indicator of its own.
        super.setRefreshing(refreshing);
    }
}
