/*
 * Shows a subscription picker that fetches packages shortly after the view attaches and lays out
 * up to four of them as tappable boxes in two rows. A fetch result replaces categories and
 * rebuilds the grid, and each box records its views in position-keyed maps. A box click restyles
 * every recorded box from those maps and stores the chosen package in currentModel. The bottom
 * button checks sign-in, then either opens the voucher dialog or calls purchase, which sends a
 * copy of currentModel and hands the returned payment to the payment screen. isRequesting, set
 * through setRefreshing, makes taps ignored while a call runs.
 */
package cyrato.view.drag;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;

import cyrato.R;
import cyrato.activity.PaymentActivity;
import cyrato.activity.SignActivity;
import cyrato.instance.AppInstance;
import cyrato.instance.TrackerInstance;
import cyrato.lib.BaseActivity;
import cyrato.lib.BaseView;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.AppDrag;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.button.AppTextButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Package;
import cyrato.model.Payment;
import cyrato.model.Voucher;
import cyrato.view.custom.VoucherDialog;

import java.util.HashMap;
import java.util.Iterator;

public class SubscriptionDrag extends AppDrag {
    /**
     * False until the first box click after each grid build. That first click only selects a
     * package, while later clicks also start the purchase flow.
     */
    private boolean init;
    /**
     * Holds the package chosen by the last box click. purchase and the voucher dialog read it, so
     * it is null until a box has been clicked.
     */
    private Package currentModel;

    /**
     * Keyed by package index in categories. box fills boxMap and parentMap, textBox fills
     * headerMap and detailMap under the same index, and the click handler looks up all four by
     * each boxMap key.
     */
    private HashMap<Integer, LinearLayout> boxMap = new HashMap<>();
    private HashMap<Integer, AppText> headerMap = new HashMap<>();
    private HashMap<Integer, AppText> detailMap = new HashMap<>();
    private HashMap<Integer, View> parentMap = new HashMap<>();

    private LinearLayout layout;
    private AppTextButton button;
    private AppCompatCheckBox checkBox;
    private ProgressBar progressBar;
    private boolean isRequesting;
    /**
     * Null until the first successful fetch. setRefreshing uses this to choose between the central
     * progress bar and the button's own indicator.
     */
    private Package[] categories;
    /**
     * Index of the next package to build. box and textBox both read it, and only box advances it,
     * after both text boxes exist.
     */
    private int count;

    public SubscriptionDrag(BaseActivity context) {
        super(context);
        setLayoutParams(FrameParams.get(-1, -1));
        // Children are wired by ids: the hint sits below the toolbar id, and the grid sits below
        // the hint id and above the bottom frame id.
        addView(toolbar());
        addView(hint());
        addView(function());
        addView(voucherCode());
        addView(grid());
        TrackerInstance.track(TrackerInstance.TrackType.PURCHASE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach schedules a fetch 500 ms later, so detaching and reattaching fetches again
        // and rebuilds the grid.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                sendRequest();
            }
        }, 500);
    }

    private View voucherCode() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(RelativeParams.get(-1, -2, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        frameLayout.setId(99666203);
        AppTextButton button = new AppTextButton(context);
        button.setLayoutParams(FrameParams.get(-1, toPx(40f), new int[]{big, margin, big, margin}, Gravity.CENTER));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        button.setTextColor(Color.WHITE);
        button.bold();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(margin);
        drawable.setColor(parseColor(R.color.colorPrimary));
        button.setBackgroundDrawable(drawable);
        SpannableString title = new SpannableString("آیا کد تخفیف دارید؟ تیک رو بزنید");
        // The first 19 characters, the first sentence up to its question mark, are drawn at 15dip,
        // while the rest keeps the 13dip size set above.
        title.setSpan(new AbsoluteSizeSpan(15, true), 0, 19, 0);
        button.setText(title);
        button.setPadding(0, 0, big, 0);
        checkBox = new AppCompatCheckBox(context);
        if (isMaterial) {
            checkBox.setSupportButtonTintList(ColorStateList.valueOf(Color.WHITE));
            checkBox.setElevation(big);
        }
        checkBox.setLayoutParams(FrameParams.get(-2, -2, new int[]{big + medium, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER));
        frameLayout.addView(button);
        frameLayout.addView(checkBox);
        // Tapping either the button or its frame toggles the checkbox. The checked state is only
        // read when the main button is pressed.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        };
        button.setOnClickListener(listener);
        frameLayout.setOnClickListener(listener);
        return frameLayout;
    }

    private View function() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(RelativeParams.get(-1, -2, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        frameLayout.setId(99666203);
        button = new AppTextButton(context);
        button.setLayoutParams(FrameParams.get(-1, toPx(40f), new int[]{big, margin, big, margin}, Gravity.CENTER));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.bold();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(margin);
        drawable.setColor(parseColor(R.color.colorPrimary));
        button.setBackgroundDrawable(drawable);
        button.setText("همین حالا عضو شوید!");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a package fetch or purchase is running, which also stops
                // a box click from starting a second purchase.
                if (isRequesting)
                    return;
                // Without a signed-in user, the alert offers a redirect to the sign-in screen and
                // nothing is purchased.
                if (UserInstance.isEmpty(context)) {
                    context.showAlertMessage("لطفا ابتدا وارد حساب کاربری خود شوید.", "    ورود/ثبت نام    ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((BaseActivity) context).redirect(SignActivity.class);
                        }
                    });
                    return;
                }
                // With the checkbox ticked, the voucher dialog opens for currentModel; otherwise
                // the package is bought with no voucher code.
                if (checkBox.isChecked())
                    showVoucherDialog();
                else
                    purchase(null);
            }
        });
        frameLayout.addView(button);
        frameLayout.setVisibility(GONE);
        return frameLayout;
    }

    private View grid() {
        FrameLayout frameLayout = new FrameLayout(context);
        // Fills the space between the hint and the bottom frame. The scrolling list and the
        // progress bar overlap here, both centred.
        frameLayout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 45334353L, RelativeLayout.ABOVE, 99666203L}));
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setLayoutParams(FrameParams.get(-1, -2, Gravity.CENTER));
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(-1, -2, Gravity.CENTER));
        scrollView.addView(layout);
        frameLayout.addView(scrollView);
        frameLayout.addView(progress());
        return frameLayout;
    }

    private View progress() {
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER));
        return progressBar;
    }

    /**
     * Builds one row of two boxes. Each box call consumes one package index, so two rows cover
     * indexes 0 to 3.
     */
    private View gridBox() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(LinearParams.get(-1, -2));
        linearLayout.addView(box(true));
        linearLayout.addView(box(false));
        return linearLayout;
    }

    private View box(boolean isLeft) {
        // The index is captured before count advances, so the listener and the attach check refer
        // to this box.
        final int finalCount = count;
        // Past the last package, a weighted spacer keeps the row's shape. For example, three
        // packages leave index 3 as a spacer in the second row.
        if (count >= categories.length) {
            Space space = new Space(context);
            space.setLayoutParams(LinearParams.get(0, medium, 1f));
            return space;
        }

        final Package model = categories[count];

        // Two squares plus three margins span dimen[0]. For example, 720 with a margin of 16 gives
        // (720 - 48) / 2 = 336 per side.
        int parent_side = (int) ((dimen[0] - 3f * margin) * 1f / 2f);

        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(LinearParams.get(-2, -2));

        final LinearLayout linearLayout = new LinearLayout(context);
        if (isMaterial)
            linearLayout.setElevation(tiny);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(parent_side, parent_side, isLeft ? new int[]{margin, medium, medium, medium} : new int[]{medium, medium, margin, medium}, Gravity.CENTER));
        linearLayout.addView(textBox(true));
        linearLayout.addView(textBox(false));
        // Boxes start invisible and only fade in when a click styles them.
        linearLayout.setAlpha(0);

        // This overlay lies on top of the box and receives the taps. On material devices it
        // carries the wideRipple background in the package colour.
        View view = new View(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // The last box built (two rows hold four) clicks itself on its first attach,
                // which selects that package by default and fills every box's colours and texts.
                if (finalCount == Math.min(categories.length, 4) - 1 && !init)
                    performClick();
            }
        };
        view.setLayoutParams(FrameParams.get(parent_side, parent_side, isLeft ? new int[]{margin, medium, medium, medium} : new int[]{medium, medium, margin, medium}, Gravity.CENTER));
        if (isMaterial)
            view.setElevation(medium);
        if (isMaterial)
            view.setBackground(wideRipple(model.getColor()));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every recorded box is restyled on each click, so the previously selected one
                // returns to the plain look.
                Iterator<Integer> keyIterator = boxMap.keySet().iterator();
                while (keyIterator.hasNext()) {
                    int position = keyIterator.next();
                    Package model = categories[position];
                    LinearLayout linearLayout = boxMap.get(position);
                    View parent = parentMap.get(position);
                    AppText header = headerMap.get(position);
                    AppText detail = detailMap.get(position);
                    GradientDrawable headerDrawable = new GradientDrawable();
                    headerDrawable.setCornerRadius(margin);
                    GradientDrawable boxDrawable = new GradientDrawable();
                    boxDrawable.setCornerRadius(margin);
                    // Unselected boxes get a coloured outline and header and show the original
                    // price struck through above the discounted one.
                    if (position != finalCount) {
                        headerDrawable.setColor(model.getColor());
                        boxDrawable.setStroke(tiny, model.getColor());
                        boxDrawable.setColor(0);
                        String text = context.formatPrice(model.getPackage_price()) + " تومان\n" + context.formatPrice(model.getPrice_after_discount()) + " تومان";
                        SpannableString ss = new SpannableString(text);
                        // Span ranges are found by position. The range from the first space to the
                        // newline shrinks the suffix after the first price. The last six
                        // characters are the suffix appended after the second price.
                        ss.setSpan(new AbsoluteSizeSpan(10, true), text.indexOf(" "), text.indexOf("\n"), 0);
                        ss.setSpan(new AbsoluteSizeSpan(10, true), text.length() - 6, text.length(), 0);
                        ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, text.indexOf("\n"), 0);
                        ss.setSpan(new StrikethroughSpan(), 0, text.indexOf("\n"), 0);
                        detail.setText(ss);
                        parent.animate().scaleY(1).scaleX(1).setDuration(250);
                    } else {
                        // The selected box drops its header colour and fills with a gradient from
                        // the package colour to the end colour. It shows only the final price, and
                        // its parent grows to 1.1 times.
                        headerDrawable.setColor(parseColor(R.color.transparent));
                        boxDrawable.setColors(new int[]{model.getColor(), parseColor(R.color.colorPrimaryEnd)});
                        String text = "قیمت نهایی اشتراک\n" + context.formatPrice(model.getPrice_after_discount()) + " تومان";
                        SpannableString ss = new SpannableString(text);
                        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), 0);
                        ss.setSpan(new AbsoluteSizeSpan(12, true), 0, text.indexOf("\n"), 0);
                        ss.setSpan(new AbsoluteSizeSpan(10, true), text.length() - 6, text.length(), 0);
                        detail.setText(ss);
                        parent.animate().scaleY(1.1f).scaleX(1.1f).setDuration(250);
                    }
                    // The fade is staggered: the box at position 2 starts 400 ms after the click
                    // and takes 500 ms. Later clicks leave alpha at 1.
                    linearLayout.animate().setDuration(500).setStartDelay(position * 200).alpha(1);
                    linearLayout.setBackgroundDrawable(boxDrawable);
                    header.setBackgroundDrawable(headerDrawable);
                }
                // Here model is the clicked box's package captured at build time, not the loop
                // variable of the same name.
                currentModel = model;
                // The automatic first click only selects. Any later click goes straight to the
                // main button's checks, unless a request is already running.
                if (!init)
                    init = true;
                else {
                    if (isRequesting)
                        return;
                    button.performClick();
                }
            }
        });

        // parentMap and boxMap are filled before count++, so they share the index that textBox
        // used for headerMap and detailMap.
        parentMap.put(count, parent);
        boxMap.put(count, linearLayout);
        count++;
        parent.addView(linearLayout);
        parent.addView(view);
        return parent;
    }

    private View textBox(boolean isHeader) {
        // Reads categories[count], so it must run inside box before count is advanced.
        Package model = categories[count];
        AppText texView = new AppText(context);
        texView.setGravity(Gravity.CENTER);
        texView.setMaxLines(4);
        if (isHeader) {
            if (isMaterial)
                texView.setElevation(line);
            // Header and detail split the square by weight, 1 to 1.15.
            texView.setLayoutParams(LinearParams.get(-1, 0, 1f, new int[]{0, 0, 0, small}));
            texView.setTextColor(Color.WHITE);
            texView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // Only the package at index 3 shows a fixed tap prompt instead of its own detail line.
            String header = model.getPackage_name() + "\n" + (count == 3 ? "برای دریافت اشتراک لمس کنید" : model.getPackage_detail());
            SpannableString spannableString = new SpannableString(header);
            // Everything from the newline on, the second line, is drawn white at 9dip under the
            // larger name.
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), header.indexOf("\n"), header.length(), 0);
            spannableString.setSpan(new AbsoluteSizeSpan(9, true), header.indexOf("\n"), header.length(), 0);
            texView.setText(spannableString);
            texView.setPadding(medium, 0, medium, 0);
            headerMap.put(count, texView);
        } else {
            texView.setLayoutParams(LinearParams.get(-1, 0, 1.15f, new int[]{medium, 0, medium, 0}));
            texView.setTextColor(Color.DKGRAY);
            texView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            texView.bold();
            detailMap.put(count, texView);
        }
        return texView;
    }

    private View hint() {
        AppText texView = new AppText(context);
        texView.setId(45334353);
        // Placed below the toolbar id; the grid in turn is placed below this view's id.
        texView.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.BELOW, 99666201L}));
        texView.setTextColor(Color.DKGRAY);
        texView.setMaxLines(54);
        texView.setGravity(Gravity.RIGHT);
        texView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // The text comes from the stored handshake information and is read once, when the panel is
        // built.
        texView.setText(UserInstance.getHandshake(context).getInformation().getSubscription_text());
        return texView;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size, new int[]{0, isMaterial ? context.getStatusBarSize() : 0, 0, 0}));
        toolbar.setBackgroundColor(0);
        toolbar.setText("عضویت در فارمگ", Gravity.CENTER).setTextColor(Color.BLACK);
        toolbar.setBackButton(Gravity.RIGHT).setImageResource(R.drawable.ic_close_dark);
        return toolbar;
    }

    @Override
    public void setRefreshing(boolean value) {
        super.setRefreshing(value);
        // Before any packages arrive, the central progress bar shows the work; afterwards, the
        // main button shows it.
        if (categories == null)
            progressBar.setVisibility(value ? VISIBLE : INVISIBLE);
        else
            button.setRefreshing(value);
        // isRequesting mirrors the refreshing state, so click handlers can ignore taps while a
        // call is in flight.
        isRequesting = value;
    }

    private void sendRequest() {
        context.oracle().getPackages(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                setRefreshing(false);
                Package model = BaseView.GSON.fromJson(response, Package.class);
                // A response without data or categories leaves the current grid as it is.
                if (model.getData() != null && model.getData().getCategories() != null) {
                    // A repeated request rebuilds the grid from the first package.
                    layout.removeAllViews();
                    boxMap.clear();
                    count = 0;
                    init = false;
                    categories = model.getData().getCategories();
                    // Exactly two rows are built, so at most the first four packages are shown.
                    layout.addView(gridBox());
                    layout.addView(gridBox());
                }
            }

            @Override
            public void onError(String response) {
                // The callback itself is passed along, and its onRetry repeats the fetch.
                showError(this, response);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        });
    }

    public void purchase(final Voucher voucher) {
        // A JSON round trip copies currentModel, so the voucher code is set only on the request
        // and the selection itself stays unchanged.
        final Package request = GSON.fromJson(GSON.toJson(currentModel), Package.class);
        if (voucher != null)
            request.setVoucher_code(voucher.getVoucher_code());
        context.oracle().purchasePackage(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                // The payment data is given the package copy that was sent, voucher code included.
                // It is stored on the app instance before the payment screen opens and this panel
                // is hidden.
                TrackerInstance.track(TrackerInstance.TrackType.GATEWAY, currentModel.getPackage_name());
                Payment model = BaseView.GSON.fromJson(response, Payment.class);
                model.getData().setaPackage(request);
                AppInstance.getInstance().setPayment(model.getData());
                ((BaseActivity) context).redirect(PaymentActivity.class);
                context.hideSliding();
            }

            @Override
            public void onError(String response) {
                showError(this, response);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry resends the request with the same voucher.
                purchase(voucher);
            }
        }, request);
    }

    private void showVoucherDialog() {
        // Passes the package chosen by the last box click.
        new VoucherDialog(context, currentModel).show();
    }

}
