/*
 * Builds the edit-profile screen in code: a toolbar and, anchored below it, a scrolling column
 * holding a label, the name field and a save button. The save handler trims the typed name,
 * refuses it below four characters with an error on the field, and otherwise wraps it in a new
 * Profile and hands it to the activity. While a request runs, setRefreshing locks the field and
 * dims and disables the button. setRefreshing uses the name and button fields, which form()
 * assigns when the constructor runs.
 */
package cyrato.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cyrato.R;
import cyrato.activity.ProfileActivity;
import cyrato.lib.BaseView;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppEditText;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Profile;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Edit-profile form: the name, prefilled from the stored user, and a save button that sends it
 * through ProfileActivity.updateProfile.
 */
public class ProfileView extends BaseView<ProfileActivity> {
    /**
     * Assigned in form(); the click handler reads it and setRefreshing enables or disables it.
     */
    private AppEditText name;
    private Button button;

    public ProfileView(ProfileActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        // The form is anchored BELOW the toolbar's id 99666201.
        addView(toolbar());
        addView(form());
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        // The form's BELOW rule names this same literal id, so both must change together.
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.RIGHT);
        toolbar.setText("ویرایش پروفایل", Gravity.CENTER);
        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));
        return toolbar;
    }

    private View form() {
        ScrollView scrollView = new ScrollView(context);
        // The long array pairs a RelativeLayout rule with its anchor id, here BELOW the toolbar.
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.BELOW, 99666201L}));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // ScrollView.LayoutParams because the ScrollView is this container's parent; the
        // WRAP_CONTENT height lets the column grow past the screen and scroll.
        container.setLayoutParams(new ScrollView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        AppText hint = new AppText(context);
        hint.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, big, margin, medium}));
        hint.setGravity(Gravity.RIGHT);
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The label above the field and the empty field's hint carry the same text.
        hint.setText("نام و نام خانوادگی");
        hint.bold();

        name = new AppEditText(context);
        name.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
        name.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{margin, 0, margin, margin}));
        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Keeps the name on one line, so the field's height stays fixed.
        name.setSingleLine();
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        name.setTextColor(Color.BLACK);
        name.setHintTextColor(Color.GRAY);
        name.setHint("نام و نام خانوادگی");
        // No vertical padding: with the fixed height and CENTER_VERTICAL gravity, the text sits in
        // the middle of the field.
        name.setPadding(medium, 0, medium, 0);
        // getFullName falls back to the username when the profile has no name yet.
        if (context.user != null)
            name.setText(context.user.getFullName());

        button = new Button(context);
        button.setLayoutParams(LinearParams.get(toPx(180), toPx(40), new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        button.setAllCaps(false);
        button.setPadding(0, 0, 0, 0);
        button.setTypeface(context.getTypeface(), Typeface.BOLD);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.button_accent);
        button.setText("ذخیره تغییرات");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the check, so the keyboard closes whether the name is refused or
                // sent.
                context.closeSoftKey(name);
                // Trimmed before counting: " Ali " becomes "Ali", length 3, and is refused.
                String text = name.getText().toString().trim();
                // Same rule as the sign-up page: at least 4 characters.
                if (text.length() < 4) {
                    name.setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                    name.requestFocus();
                    // Returns before any Profile is built, so no request is sent and the form is
                    // never locked.
                    return;
                }
                // Only the name is set; the other Profile fields keep their defaults.
                Profile profile = new Profile();
                profile.setName(text);
                context.updateProfile(profile);
            }
        });

        container.addView(hint);
        container.addView(name);
        container.addView(button);
        scrollView.addView(container);
        return scrollView;
    }

    /**
     * Locks the name and dims the save button while the request runs.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (refreshing)
            name.disable();
        else
            name.enable();
        button.setAlpha(refreshing ? 0.5f : 1f);
        // Disabled as well as dimmed, so repeated taps cannot send a second request while one
        // runs.
        button.setEnabled(!refreshing);
    }
}
