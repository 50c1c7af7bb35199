/*
 * Builds a three-page sign-in screen: page 0 collects a name and phone number for registration,
 * page 1 a phone number for login, and page 2 a four-digit SMS code. Each page is a white card
 * inside a ViewPager; its inputs are recorded per page in mapHashMap and its primary button in
 * buttonHashMap. Text watchers copy every edit into name, phoneNumber and smsCode. When a primary
 * button is tapped, isValid checks those fields against the pager's current page before they go to
 * the activity's register, login or verify. changePage clears inputs and, on entering the code
 * page, starts a sixty-second countdown on the resend button. While a request runs, setRefreshing
 * and onBackPressed lock the button and back navigation.
 */
package cyrato.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cyrato.R;
import cyrato.activity.SignActivity;
import cyrato.lib.BaseView;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.lock.AppLockPager;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppEditText;
import cyrato.lib.ui.text.AppText;

import java.util.HashMap;

public class SignView extends BaseView<SignActivity> {
    /**
     * Read here in two places: it picks the page onBackPressed returns to from the code page, and
     * whether the resend button registers or logs in.
     */
    public boolean isRegister;
    // page position -> (input id -> input field)
    private HashMap<Integer, HashMap<Integer, AppEditText>> mapHashMap = new HashMap<>();
    /**
     * Keyed by page position, it holds only each page's primary button, so setRefreshing can dim
     * and disable the button on the page currently shown.
     */
    HashMap<Integer, Button> buttonHashMap = new HashMap<>();
    /**
     * Mirrors the last setRefreshing value; while true, onBackPressed consumes back presses
     * without changing page.
     */
    private boolean isRequesting;

    /**
     * These constants serve as view ids and as keys in each page's input map. PHONE is used on
     * both pages 0 and 1, so either field writes the shared phoneNumber.
     */
    private static final int NAME = 534068;
    private static final int PHONE = 531468;
    private static final int VERIFY = 539468;

    /**
     * The secondary button of page 2; button() gives it no text, and its label and listener come
     * from runnable.
     */
    private Button resend;
    private Handler handler = new Handler();
    /**
     * Seconds left before resend is allowed; changePage(2) sets it to 60 and each runnable pass
     * decrements it.
     */
    private int counter;

    private String name;
    private String phoneNumber;
    private String smsCode;

    /**
     * Assigned in pager() during construction, before any method that calls getCurrentItem on it
     * can run.
     */
    private AppLockPager pager;

    public SignView(SignActivity context) {
        super(context);

        setBackgroundResource(R.color.white);

        // Children are added in this order, so without elevation each later view draws above the
        // earlier ones: tile, gradient, pages, then back button and logo on top.
        addView(base());
        addView(background());
        addView(pager());
        addView(backButton());
        addView(logo());
    }

    private View logo() {
        int size = toolbar_size;

        ImageView imageView = new ImageView(context);
        if (isMaterial)
            imageView.setElevation(medium);
        imageView.setImageResource(R.mipmap.logo_black_white);
        imageView.setLayoutParams(RelativeParams.get(size, size, new long[]{RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.ALIGN_PARENT_LEFT}));

        return imageView;
    }

    private View base() {

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.tile_background_transparent);

        return imageView;
    }

    private View background() {

        ImageView imageView = new ImageView(context);
        if (isMaterial)
            imageView.setElevation(line);
        imageView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.gradient_primary);

        return imageView;
    }

    private View backButton() {
        AppButton backButton = new AppButton(context);
        if (isMaterial)
            backButton.setElevation(margin);
        backButton.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        backButton.setImageResource(R.mipmap.ic_back_white);
        // The 180 degree rotation mirrors the back icon for the top-right corner.
        backButton.setRotation(180);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
        return backButton;
    }

    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, 0, 0, 0}));
        // With a limit of 5 and only 3 pages, ViewPager keeps every page instantiated, so the
        // inputs and buttons of all pages stay registered in the maps.
        pager.setOffscreenPageLimit(5);
        if (isMaterial)
            pager.setElevation(medium);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Fixed at three pages, matching the position switches in avatar, layout, button
                // and isValid.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return object == view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = create(position);
                // The page view is itself the key object, which is why isViewFromObject compares
                // by identity and destroyItem casts it back to a View.
                container.addView(view, 0);
                return view;
            }

        });

        return pager;
    }

    private View create(int position) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(context);
        if (isMaterial)
            scrollView.setElevation(margin);
        // Bottom-aligned with WRAP_CONTENT height, so a short card rests at the bottom of the page
        // and scrolls if it grows taller than the screen.
        scrollView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(layout(position));
        // The avatar is added after the card, so it draws over it. The avatar spans from margin to
        // margin+100dp, the card starts at margin+50dp, so the lower half of the avatar overlaps
        // the card's top.
        frameLayout.addView(avatar(position));
        scrollView.addView(frameLayout);

        relativeLayout.addView(scrollView);

        return relativeLayout;
    }

    private View avatar(int position) {
        int size = toPx(100);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(size, size, new int[]{margin, margin, margin, margin},
                Gravity.CENTER_HORIZONTAL));
        if (isMaterial)
            imageView.setElevation(small);

        // Only positions 0 to 2 exist, so every page gets an image; another position would leave
        // the view empty.
        switch (position) {
            case 0:
                imageView.setImageResource(R.mipmap.sign_pass);
                break;
            case 1:
                imageView.setImageResource(R.mipmap.sign_enter);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.sign_verify);
                break;
        }
        imageView.setPadding(big, big, big, big);
        imageView.setBackgroundResource(R.drawable.shape_oval_white_outline_gray);

        return imageView;
    }

    private View layout(int position) {

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, margin + toPx(50), margin, big}));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(medium);
        linearLayout.setBackgroundDrawable(drawable);
        if (isMaterial)
            linearLayout.setElevation(tiny);

        switch (position) {
            // Each page stacks a hint, its inputs, the primary button and the secondary button.
            // Creating each input registers it in mapHashMap.
            case 0:

                linearLayout.addView(hint("جهت ثبت نام، اطلاعات خود را کامل کنید"));
                linearLayout.addView(input(NAME, position));
                linearLayout.addView(input(PHONE, position));
                linearLayout.addView(button(true, position));
                linearLayout.addView(button(false, position));

                break;
            case 1:

                linearLayout.addView(hint("شماره موبایل خود را وارد کنید"));
                linearLayout.addView(input(PHONE, position));
                linearLayout.addView(button(true, position));
                linearLayout.addView(button(false, position));

                break;
            case 2:

                linearLayout.addView(hint("کد ارسالی به شماره همراه خود را وارد کنید"));
                linearLayout.addView(input(VERIFY, position));
                linearLayout.addView(button(true, position));
                linearLayout.addView(button(false, position));

                break;
        }

        linearLayout.addView(space());

        return linearLayout;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big));
        return space;
    }

    /**
     * isReady selects the primary button, which is registered in buttonHashMap. The other is the
     * page's secondary button. position is the page index.
     */
    private View button(final boolean isReady, final int position) {
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        if (isReady) {
            button.setLayoutParams(LinearParams.get(toPx(180), toPx(40), new int[]{margin, margin, margin, medium},
                    Gravity.CENTER_HORIZONTAL));
            button.setTypeface(context.getTypeface(), Typeface.BOLD);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setTextColor(Color.WHITE);
            button.setBackgroundResource(R.drawable.button_accent);
            // Only primary buttons are registered, one per page; recreating a page would replace
            // the entry for that position.
            buttonHashMap.put(position, button);
        } else {
            button.setLayoutParams(LinearParams.get(toPx(180), toPx(40), new int[]{margin, medium, margin, margin},
                    Gravity.CENTER_HORIZONTAL));
            button.setTypeface(context.getTypeface());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            button.setTextColor(parseColor(R.color.colorPrimary));
            button.setBackgroundResource(R.drawable.button_white_outline_primary);
        }
        switch (position) {
            case 0:
                if (isReady)
                    button.setText("ثبت نام");
                else
                    button.setText("حساب کاربری دارم");
                break;
            case 1:
                if (isReady)
                    button.setText("ورود به حساب کاربری");
                else
                    button.setText("حساب کاربری ندارم");
                break;
            case 2:
                if (isReady)
                    button.setText("نهایی سازی");
                else
                    resend = button;
                break;
        }

        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping any button first hides the soft keyboard for every input on every page;
                // a failure is only printed so the click still proceeds.
                try {
                    for (int j : mapHashMap.keySet()) {
                        for (int k : mapHashMap.get(j).keySet()) {
                            AppEditText editText = mapHashMap.get(j).get(k);
                            if (editText != null)
                                context.closeSoftKey(editText);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Primary buttons validate and then hand the stored fields to the activity. The
                // secondary buttons of pages 0 and 1 swap between the register and login pages.
                // Page 2's secondary does nothing here until runnable replaces its listener.
                switch (position) {
                    case 0:
                        if (isReady) {
                            if (isValid())
                                context.register(phoneNumber, name);
                        } else {
                            changePage(1);
                        }
                        break;
                    case 1:
                        if (isReady) {
                            if (isValid())
                                context.login(phoneNumber);
                        } else
                            changePage(0);
                        break;
                    case 2:
                        if (isReady) {
                            if (isValid())
                                context.verify(smsCode);
                        }
                        break;
                }
            }
        });

        return button;
    }

    private View hint(String text) {

        AppText hintText = new AppText(context);
        // Only this exact text gets the right-aligned, tighter layout; all others are centered
        // with an 80dp top margin that puts the text below the overlapping avatar.
        if (text.equals("جنسیت")) {
            hintText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            hintText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{margin, medium, margin, small}));
        } else {
            hintText.setGravity(Gravity.CENTER);
            hintText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{margin, toPx(80), margin, big}));

        }
        hintText.setTextColor(Color.GRAY);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        hintText.setMaxLines(10);
        hintText.setText(text);
        hintText.bold();
        return hintText;
    }

    private View input(final int id, final int position) {

        final AppEditText editText = new AppEditText(context);
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
        editText.setId(id);
        editText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(50), new int[]{margin, 0, margin, margin}));
        editText.setMaxLines(1);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setHintTextColor(Color.GRAY);
        editText.setTextColor(Color.BLACK);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setSingleLine();
        switch (id) {
            case NAME:
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                editText.setHint("نام و نام خانوادگی");
                break;
            case PHONE:
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("شماره موبایل");
                // The filter caps the number at 11 characters, the same length isValid demands.
                editText.setFilters(new InputFilter[]
                        {new InputFilter.LengthFilter(11)});
                break;
            case VERIFY:
                editText.setGravity(Gravity.CENTER);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("__   __   __   __");
                // The code field takes at most 4 digits, so isValid's length check passes only at
                // exactly 4.
                editText.setFilters(new InputFilter[]
                        {new InputFilter.LengthFilter(4)});
                break;
        }

        editText.setPadding(medium, 0, medium, 0);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Non-empty text turns bold at 16dp, and only the name field keeps right
                // alignment. Emptying a field restores the 13dp hint style, with only the code
                // field staying centered.
                if (editable.length() > 0) {
                    editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    if(id == NAME)
                        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    else
                        editText.setGravity(Gravity.CENTER);
                } else {
                    editText.setTypeface(context.getTypeface());
                    if(id == VERIFY)
                        editText.setGravity(Gravity.CENTER);
                    else
                        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                }

                // The typed value is copied into a field on every edit, including setText from
                // changePage and fillSmsCode. isValid and the request calls read these fields, not
                // the views.
                switch (id) {
                    case NAME:
                        name = editable.toString();
                        break;
                    case PHONE:
                        phoneNumber = editable.toString();
                        break;
                    case VERIFY:
                        smsCode = editable.toString();
                        break;
                }
            }
        });

        // Get-or-create: the first input on a page makes that page's map, and later inputs on the
        // same page are added to it.
        HashMap<Integer, AppEditText> pageInputs = mapHashMap.get(position);
        if (pageInputs == null)
            pageInputs = new HashMap<>();
        pageInputs.put(id, editText);
        mapHashMap.put(position, pageInputs);

        return editText;
    }

    /**
     * Picks which fields to check from the pager's current page. On failure it sets an error on
     * that page's field, focuses it and returns false. Otherwise it returns true.
     */
    private boolean isValid() {
        int position = pager.getCurrentItem();
        switch (position) {
            case 0:
                // A stored name of 3 characters fails here, while a name of 4 or more characters
                // moves on to the phone check.
                if (name == null || (name != null && name.length() < 4)) {
                    mapHashMap.get(position).get(NAME).setError("حداقل نام و نام خانوادگی 4 حرف میباشد.");
                    mapHashMap.get(position).get(NAME).requestFocus();
                } else if (phoneNumber == null || (phoneNumber != null && phoneNumber.length() != 11)
                        || (phoneNumber != null && !phoneNumber.startsWith("09"))) {
                    mapHashMap.get(position).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                    mapHashMap.get(position).get(PHONE).requestFocus();
                } else
                    return true;

                break;
            case 1:
                if (phoneNumber == null || (phoneNumber != null && phoneNumber.length() != 11)
                        || (phoneNumber != null && !phoneNumber.startsWith("09"))) {
                    mapHashMap.get(position).get(PHONE).setError("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.");
                    mapHashMap.get(position).get(PHONE).requestFocus();
                } else
                    return true;

                break;
            case 2:
                // An empty or missing code fails. Because the input filter stops at 4 characters,
                // only a full 4-digit code passes.
                if (smsCode == null || (smsCode != null && smsCode.length() < 4)) {
                    mapHashMap.get(position).get(VERIFY).setError("کد تایید صحیح نیست");
                    mapHashMap.get(position).get(VERIFY).requestFocus();
                } else
                    return true;

                break;
        }

        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true while a request is running keeps the user on the current page.
        if (isRequesting)
            return true;
        if (pager.getCurrentItem() == 2) {
            // From the code page, back goes to the registration page or the login page, depending
            // on isRegister.
            changePage(isRegister ? 0 : 1);
            return true;
        } else if (pager.getCurrentItem() == 1) {
            changePage(0);
            return true;
        }
        // Only page 0 falls through to the default back handling.
        return super.onBackPressed();
    }

    // Counts down once per second before the resend button becomes active again
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // Once the activity is closed, the loop stops without posting again.
            if (context.isClosed)
                return;

            // changePage(2) posts the first pass at once with counter 60, showing 60. Each later
            // pass follows one second after the previous one, so 1 is shown at about 59s and the
            // button turns active at about 60s.
            if (counter > 0) {
                resend.setTextColor(Color.GRAY);
                resend.setAlpha(0.7f);
                resend.setText(counter + " ثانیه تا ارسال مجدد");
                // While counting, clicks are absorbed by an empty listener instead of disabling
                // the button, which keeps it from reaching the keyboard-closing listener set in
                // button().
                resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                counter--;
                handler.postDelayed(this,
                        1000);
            } else {
                resend.setAlpha(1f);
                resend.setTextColor(parseColor(R.color.colorPrimary));
                resend.setText("ارسال مجدد کد تایید");
                resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resending repeats the original request with the stored phone number, and
                        // also the name when isRegister is set.
                        if (isRegister)
                            context.register(phoneNumber, name);
                        else
                            context.login(phoneNumber);
                    }
                });
            }
        }
    };

    /**
     * Puts the given code into page 2's input; its watcher then stores it in smsCode. Nothing is
     * submitted, and the user still taps the primary button.
     */
    public void fillSmsCode(String code) {
        try {
            // If page 2 has no input map, get(2) returns null and the resulting exception is
            // caught and printed.
            for (int j : mapHashMap.get(2).keySet()) {
                AppEditText editText = mapHashMap.get(2).get(j);
                if (editText != null) {
                    context.closeSoftKey(editText);
                    editText.setText(code);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void changePage(int position) {
        try {
            // Any running countdown is cancelled first, so re-entering page 2 never leaves two
            // loops posting to the same button.
            handler.removeCallbacks(runnable);
            for (int j : mapHashMap.keySet()) {
                for (int k : mapHashMap.get(j).keySet()) {
                    AppEditText editText = mapHashMap.get(j).get(k);
                    // The code page clears only its own field, so name and phoneNumber stay for
                    // "resend code".
                    if (editText != null && (position != 2 || j == 2)) {
                        context.closeSoftKey(editText);
                        // setText("") fires the watcher, so clearing a field also blanks its
                        // stored field; leaving page 2 therefore resets name, phoneNumber and
                        // smsCode.
                        editText.setText("");
                    }
                }
            }
            // Only entering the code page restarts the countdown, which resets it to sixty seconds
            // on every entry.
            if (position == 2) {
                counter = 60;
                handler.post(runnable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Kept outside the try so the page still changes even when clearing inputs throws.
        pager.setCurrentItem(position);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Recorded so onBackPressed can block navigation for as long as the request lasts.
        isRequesting = refreshing;

        try {
            // Only the current page's primary button is dimmed to half alpha and disabled. A page
            // with no registered button throws here, and the exception is printed.
            buttonHashMap.get(pager.getCurrentItem()).setAlpha(refreshing ? 0.5f : 1f);
            buttonHashMap.get(pager.getCurrentItem()).setEnabled(!refreshing);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
