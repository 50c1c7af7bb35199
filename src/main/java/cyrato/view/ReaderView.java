/*
 * Shows a magazine as a full-screen reader. A pager of zoomable page images sits under a thin
 * progress bar, with a page counter, previous/next arrows and a sponsor label laid over it. A tap
 * on a page slides in an options layer: a dimming fade, a toolbar with language, favorite,
 * download and share buttons, and a bottom panel with a page label and a thumbnail strip. The
 * constructor must run in its set order: build the views, then fetch() fills the shared adaptor
 * list and installs the pager adapter, then checkMode() builds the toolbar buttons, then the last
 * read page is restored and reCheckUser() sets the download icon. Each page change goes through
 * onPageSelected, which updates the counters, arrows, sponsor label and thumbnail highlight and
 * saves the reading position.
 */
package cyrato.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import cyrato.R;
import cyrato.activity.MagazineActivity;
import cyrato.activity.ReaderActivity;
import cyrato.activity.SignActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.AppInstance;
import cyrato.instance.DownloadInstance;
import cyrato.lib.BaseView;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.lib.ui.AppProgress;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.LinearParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Content;
import cyrato.model.Magazine;
import cyrato.view.custom.toggle.ReaderPager;

import java.io.File;
import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * The generic ReaderActivity is the context, used here for dialogs, intents, setting the activity
 * result and finishing the reader.
 */
public class ReaderView extends BaseView<ReaderActivity> {

    /**
     * The two arrow buttons use alpha as state: 0 marks the end of the book in that direction, and
     * their click handler ignores taps while alpha is 0.
     */
    private FloatingActionButton fabLeft;
    private FloatingActionButton fabRight;
    private View fade;
    private LinearLayout bottomHelper;
    private LinearLayout leftHelper;
    /**
     * True while the arrows are shown; the scale listener and onPageSelected check it so show()
     * and hide() are not called again for the state already on screen.
     */
    private boolean isShow = true;
    /**
     * The root Content: getSize() is the page count and getContent(i) returns page i; its
     * isEnglish() picks the edition for downloads and saved positions.
     */
    private Content content;
    /**
     * Backs the thumbnail strip, and onPageSelected also reads page objects by position from its
     * list, so fetch() must fill it before any page is selected.
     */
    private Adaptor adaptor;
    private ReaderPager pager;
    private AppProgress progress;
    private AppText progressText;
    private AppText text;
    private AppText sponsorText;
    private Magazine magazine;
    private boolean isLandscape;
    /**
     * True while the options layer is open; checkMode() reads it to keep the toolbar in place when
     * it is rebuilt.
     */
    private boolean optionShowing;
    /**
     * Set by the first download error or connection failure so later callbacks from the same
     * attempt show no second dialog; downloadMagazine() resets it.
     */
    private boolean error = false;

    /**
     * Assigned only inside button(ADD), so it stays null until checkMode() has run; reCheckUser()
     * would fail before that.
     */
    private AppButton addButton;

    public ReaderView(ReaderActivity context) {
        super(context);

        adaptor = new Adaptor(context, new ArrayList<>(), Adaptor.Type.PAGE);
        content = AppInstance.getInstance().getContent();
        magazine = AppInstance.getInstance().getMagazine();
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // bottomSize must be set before bottomHelper() and button() read it; as an int field it is
        // 0 until this line runs.
        bottomSize = toPx(220);

        // Children are added in stacking order, and the progress bar comes before the pager
        // because the pager is laid out below the progress bar's id.
        setBackgroundResource(R.color.colorAccent);
        addView(progress());
        addView(pager());
        addView(fade());
        addView(pageCounter());
        addView(hintArrows());
        addView(sponsor());
        addView(leftHelper());
        addView(bottomHelper());

        // fetch() installs the pager adapter, which must exist before setCurrentItem() below can
        // move to a saved page.
        fetch();
        // checkMode() needs leftHelper, created above, and creates addButton, which reCheckUser()
        // uses.
        checkMode();

        // If looking up the saved page throws, the trace is printed and the pager stays on page 0,
        // where fetch() left it.
        try {
            int lastReadPage = UserInstance.getLastReadPage(context, AppInstance.getInstance().getMagazine().getMagazines_id(), content.isEnglish());
            pager.setCurrentItem(lastReadPage);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        reCheckUser();
    }

    /**
     * Builds a pill-shaped label pinned to the bottom left. It is shown only while the current
     * page has a non-empty textarea, and a tap opens that text through intentBrowse.
     */
    private View sponsor() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM}));

        sponsorText = new AppText(context);
        if (isMaterial) {
            layout.setElevation(tiny);
            sponsorText.setElevation(tiny);
        }
        sponsorText.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, toPx(30), new int[]{medium, medium, medium, margin}));
        sponsorText.setTextColor(Color.WHITE);
        sponsorText.setGravity(Gravity.CENTER);
        sponsorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sponsorText.bold();
        sponsorText.setMaxLines(1);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(R.color.colorPrimary));
        drawable.setCornerRadius(margin);
        sponsorText.setBackgroundDrawable(drawable);

        sponsorText.setText("      ● مشاهده اسپانسر      ");
        // The label starts fully transparent; the fade-in below and onPageSelected decide whether
        // it becomes visible.
        sponsorText.setAlpha(0.0f);

        sponsorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Alpha works as the enabled flag, so taps are ignored while the label is hidden
                // and also part way through a fade.
                if (view.getAlpha() != 1.0f)
                    return;

                try {
                    // Looks up the page object for the pager's current item at tap time rather
                    // than keeping one, so the link always belongs to the page on screen.
                    Content content = ReaderView.this.content.getContent(pager.getCurrentItem());
                    if (content != null && !TextUtils.isEmpty(content.getTextarea())) {
                        context.intentBrowse(content.getTextarea());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

        // Sets the starting state for page 0; after that, onPageSelected repeats the same check
        // for each newly selected page.
        try {
            Content content = ReaderView.this.content.getContent(0);
            if (content != null && !TextUtils.isEmpty(content.getTextarea())) {
                sponsorText.animate().setDuration(300).alpha(1.0f);
            } else {
                sponsorText.animate().setDuration(300).alpha(0.0f);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        layout.addView(sponsorText);
        return layout;
    }

    /**
     * Holds both arrows in a full-width frame centred vertically on the screen, with elevation
     * under material so it draws above the pages.
     */
    private View hintArrows() {
        FrameLayout layout = new FrameLayout(context);

        if (isMaterial)
            layout.setElevation(tiny);

        layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));

        layout.addView(fab(Gravity.RIGHT));
        layout.addView(fab(Gravity.LEFT));

        return layout;
    }

    /**
     * Builds one mini arrow button. The negative outer margin of -(medium + small) pushes it
     * partly past the screen edge, and the right arrow starts at 0.5 alpha while the left starts
     * at 0 because the reader opens on the first page.
     */
    private View fab(int gravity) {
        FloatingActionButton button = new FloatingActionButton(context);
        button.setRippleColor(Color.WHITE);
        button.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorPrimary)));
        button.setSize(FloatingActionButton.SIZE_MINI);

        if (gravity == Gravity.RIGHT) {
            fabRight = button;
            button.setAlpha(0.5f);
            button.setImageResource(R.drawable.ic_chevron_right_white);
            button.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, -medium - small, margin}, gravity | Gravity.CENTER_VERTICAL));
        } else {
            fabLeft = button;
            button.setAlpha(0.0f);
            button.setImageResource(R.drawable.ic_chevron_left_white);
            button.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{-medium - small, margin, margin, margin}, gravity | Gravity.CENTER_VERTICAL));
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // An arrow at alpha 0 points past the first or last page, so a tap on it does
                    // nothing.
                    if (view.getAlpha() == 0.0f)
                        return;

                    // The captured gravity chooses the direction: RIGHT moves to index + 1 and
                    // LEFT to index - 1.
                    if (gravity == Gravity.RIGHT) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                    }


                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

        return button;
    }

    /**
     * Builds a white circle in the bottom-right corner that shows "page/total". Its elevation of
     * small - 2 is one below the fade's small - 1, so the open options layer dims it.
     */
    private View pageCounter() {
        text = new AppText(context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setLayoutParams(RelativeParams.get(big + margin, big + margin, new int[]{margin, margin, margin, margin}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setShape(GradientDrawable.OVAL);
        text.setBackgroundDrawable(drawable);

        if (isMaterial) {
            text.setElevation(small - 2);
        }

        text.setTypeface(Typeface.SANS_SERIF);

        return text;
    }

    /**
     * A full-screen dimming layer under the option panels. It starts GONE and transparent,
     * setOptions() animates it, and a tap on it closes the options.
     */
    private View fade() {
        fade = new View(context);
        if (isMaterial) {
            fade.setElevation(small - 1);
        }
        fade.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fade.setBackgroundResource(R.color.fade);
        fade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setOptions(false);
            }
        });
        fade.setAlpha(0);
        fade.setVisibility(View.GONE);
        return fade;
    }

    /**
     * Creates the container for the toolbar buttons; its size, orientation, contents and hidden
     * offset are all set in checkMode(), since they depend on orientation.
     */
    private View leftHelper() {
        leftHelper = new LinearLayout(context);
        if (isMaterial) {
            leftHelper.setElevation(small);
        }
        leftHelper.setBackgroundColor(Color.WHITE);
        leftHelper.setVisibility(View.GONE);

        return leftHelper;
    }

    /**
     * In portrait this spacer sits above the buttons and is as tall as the status bar under
     * material, so the first button is not drawn behind the status bar.
     */
    private View space() {

        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, isMaterial ? context.getStatusBarSize() : 0));

        return space;
    }

    /**
     * Height in pixels of the bottom panel (220 dp); the panel is also moved down by this amount
     * to hide it.
     */
    private int bottomSize;

    /**
     * The id is a drawable resource id that serves both as the action key in the switch and as the
     * default icon.
     */
    private View button(final int id) {
        int size = toolbar_size + (isLandscape ? 0 : margin);

        if (!isLandscape) {
            // shrink the buttons so all four fit above the bottom panel
            if (dimen[1] < size * 4 + bottomSize) {
                // For example, with dimen[1] = 1200, bottomSize = 660 and a status bar of 72, a
                // size of 180 gives 4 × 180 + 660 = 1380 > 1200, so each button shrinks to (1200 −
                // 72 − 660) / 4 = 117.
                size = (int) ((dimen[1] - (context.isMaterial ? context.getStatusBarSize() : 0) - bottomSize) * 1.0f / 4.0f);
            }
        }

        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(size, size, isLandscape == false ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL));

        // The add button gets no icon here; reCheckUser() sets it from the download state.
        if (id == ADD) {
            addButton = button;
        } else if (id == FAVORITE) {
            // Favorite starts with the themed icon when the magazine's flag is 1, and with the
            // plain favorite icon otherwise.
            button.setImageResource(magazine.getIsFavorite() == 1 ? R.mipmap.ic_favorite_theme : FAVORITE);
        } else {
            button.setImageResource(id);
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (id) {
                    case ADD:
                        // A magazine that is already saved is offered for removal, and
                        // reCheckUser() then switches the icon back; otherwise the user is asked
                        // to confirm and the download starts.
                        if (DownloadInstance.isDownloaded(magazine, context, content.isEnglish())) {
                            context.showAlertMessage("آیا مطمئنید که مجله ذخیره شده را پاک کنید؟", "    بله، پاک میکنم    ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    DownloadInstance.remove(magazine, context);
                                    reCheckUser();
                                }
                            });
                        } else {
                            context.showAlertMessage("آیا مایلید این مجله را دانلود نمایید تا در صورت نداشتن دسترسی به اینترنت، مجله را به صورت آفلاین بخوانید؟", "     بله، ذخیره میکنم     ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    downloadMagazine();
                                }
                            });
                        }
                        break;

                    case WEB:
                        // Switching language closes the reader with result CHANGE_LANGUAGE and an intent
                        // whose action names the target language. This happens only when the
                        // magazine has that other edition; otherwise a message is shown.
                        if (content.isEnglish()) {
                            if (magazine.hasPersian()) {
                                context.setResult(MagazineActivity.CHANGE_LANGUAGE, new Intent("Persian"));
                                context.finish();
                                return;
                            }
                        } else {
                            if (magazine.hasEnglish()) {
                                context.setResult(MagazineActivity.CHANGE_LANGUAGE, new Intent("English"));
                                context.finish();
                                return;
                            }
                        }

                        context.showAlertMessage("در حال حاضر این مجله تک زبانه است و امکان تغییر زبان وجود ندارد.");
                        break;
                    case FAVORITE:
                        // Favorites need a signed-in user; without one, a dialog offers the
                        // sign-in screen and the method returns without changing the icon or the
                        // flag.
                        if (UserInstance.isEmpty(context)) {
                            context.showAlertMessage("برای استفاده کامل از امکانات فارمگ، وارد حساب کاربری خود شوید!", "    ورود / ثبت نام    ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    context.redirect(SignActivity.class);
                                }
                            });
                            return;
                        }

                        // The new icon is chosen from the flag as it stands before favoriteAction
                        // runs: a flag of 0 gets the themed icon, anything else the plain one.
                        button.setImageResource(magazine.getIsFavorite() == 0 ? R.mipmap.ic_favorite_theme : R.mipmap.ic_favorite);
                        context.favoriteAction(magazine);
                        break;
                    case SHARE:
                        context.intentShare(magazine.getShareText());
                        break;
                }
            }
        });

        return button;
    }

    /**
     * Builds the bottom panel with a right-aligned page label above a horizontal thumbnail strip.
     * It starts GONE and moved down by its own height so setOptions() can slide it up.
     */
    private View bottomHelper() {
        bottomHelper = new LinearLayout(context);
        if (isMaterial)
            bottomHelper.setElevation(medium);
        bottomHelper.setOrientation(LinearLayout.VERTICAL);
        bottomHelper.setBackgroundColor(Color.WHITE);
        bottomHelper.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, bottomSize, new int[]{0, big, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        bottomHelper.setVisibility(View.GONE);

        bottomHelper.setTranslationY(bottomSize);

        progressText = new AppText(context);
        progressText.setTextColor(Color.DKGRAY);
        progressText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, medium, margin, margin}));
        progressText.setTypeface(Typeface.SANS_SERIF);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        progressText.setGravity(Gravity.RIGHT);

        // The thumbnail strip, fed by the same adaptor list that fetch() fills.
        RecyclerView thumbnails = new RecyclerView(context);
        thumbnails.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, margin}));
        thumbnails.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        thumbnails.setHasFixedSize(true);
        thumbnails.setAdapter(adaptor);
        // Adds bounce-back overscroll at both ends of the thumbnail strip.
        OverScrollDecoratorHelper.setUpOverScroll(thumbnails, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);

        bottomHelper.addView(progressText);
        bottomHelper.addView(thumbnails);

        return bottomHelper;
    }

    /**
     * Creates the page pager. Keeping five off-screen pages on each side means up to eleven
     * PhotoViews with loaded images may be alive at the same time.
     */
    private View pager() {
        pager = new ReaderPager(context);
        pager.setOffscreenPageLimit(5);
        // placed below the progress bar (id 9777948)
        pager.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.BELOW, 9777948}));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                try {
                    // A page change always shows the arrows again, undoing any hide caused by
                    // zooming on the previous page.
                    isShow = true;
                    fabLeft.show();
                    fabRight.show();

                    // Positions start at 0 and the displays start at 1: position 2 of 10 sets the
                    // progress to 3 and both labels to "3/10".
                    progress.setProgress(position + 1);
                    progressText.setText((position + 1) + "/" + content.getSize());
                    text.setText((position + 1) + "/" + content.getSize());

                    // Highlights the matching thumbnail; it also asks the pager to move to the
                    // page it is already on.
                    fetch((Content) adaptor.getList().get(position));

                    // With 10 pages, position 0 hides the left arrow and position 9 hides the
                    // right arrow. The checks run in this order, so with a single page the first
                    // branch applies.
                    if (position == 0) {
                        fabLeft.setAlpha(0.0f);
                        fabRight.setAlpha(0.5f);
                    } else if (position == content.getSize() - 1) {
                        fabRight.setAlpha(0.0f);
                        fabLeft.setAlpha(0.5f);
                    } else {
                        fabRight.setAlpha(0.5f);
                        fabLeft.setAlpha(0.5f);
                    }

                    try {
                        Content content = ReaderView.this.content.getContent(pager.getCurrentItem());
                        if (content != null && !TextUtils.isEmpty(content.getTextarea())) {
                            sponsorText.animate().setDuration(300).alpha(1.0f);
                        } else {
                            sponsorText.animate().setDuration(300).alpha(0.0f);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Saves the position by magazine id and language, so the constructor can
                    // reopen each edition at its own page.
                    UserInstance.setLastReadPage(context, position, AppInstance.getInstance().getMagazine().getMagazines_id(), content.isEnglish());

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return pager;
    }

    /**
     * Builds the view for one page: a zoomable PhotoView whose tap opens the options and whose
     * zoom gestures hide or show the arrows.
     */
    private View create(int position) {
        final Content content = this.content.getContent(position);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PhotoView photoView = new PhotoView(context);
        // Each page's PhotoView gets its own id based on its position.
        photoView.setId(25525 + position);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setBackgroundColor(parseColor(R.color.colorAccent));
        photoView.setZoomable(true);

        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                setOptions(true);
            }
        });

        try {
            // A downloaded page is loaded from its local file when that file exists; otherwise the
            // image is loaded from the page's remote address.
            if (content.getPath() != null && new File(content.getPath()).exists()) {
                Picasso.get().load(new File(content.getPath())).into(photoView);
            } else {
                Picasso.get().load(content.getImage()).into(photoView);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // For alert pages this listener replaces the one above, so a tap ends the reader with
        // result 1 instead of opening the options.
        if (content.isAlert()) {
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    context.setResult(1);
                    context.finish();
                }
            });
        }

        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                // The arrows hide when a scale gesture's focusX lies outside 358–362 and show
                // again when it lies inside that range; isShow stops repeated calls.
                if (focusX <= 362 && focusX >= 358) {
                    if (!isShow) {
                        isShow = true;
                        fabLeft.show();
                        fabRight.show();
                    }
                } else {
                    if (isShow) {
                        isShow = false;
                        fabLeft.hide();
                        fabRight.hide();
                    }
                }
            }
        });

        layout.addView(photoView);

        return layout;
    }

    /**
     * Its id is the one the pager's BELOW rule points to; the top margin adds the status bar
     * height under material so the bar clears it.
     */
    private View progress() {
        progress = new AppProgress(context);
        progress.setId(9777948);
        progress.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, small, new int[]{0, medium + (isMaterial ? context.getStatusBarSize() : 0), 0, 0}));

        return progress;
    }

    @Override
    public boolean onBackPressed() {
        // While the options are open, back only closes them and the press counts as handled.
        if (optionShowing) {
            setOptions(false);
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Opening makes the panels visible before animating them in. Closing animates them out over
     * 150 ms and then sets them GONE after the same delay, so they stop taking touches. The
     * toolbar slides vertically in landscape and horizontally in portrait.
     */
    private void setOptions(boolean isShow) {
        optionShowing = isShow;

        if (isShow) {
            fade.setVisibility(View.VISIBLE);
            fade.animate().setDuration(250).alpha(1.0f);
            leftHelper.setVisibility(View.VISIBLE);

            if (isLandscape)
                leftHelper.animate().setDuration(400).translationY(0);
            else
                leftHelper.animate().setDuration(400).translationX(0);

            bottomHelper.setVisibility(View.VISIBLE);
            bottomHelper.animate().setDuration(300).translationY(0);
            context.setStatusColorResource(R.color.fade);
        } else {
            fade.animate().setDuration(150).alpha(0.0f);
            bottomHelper.animate().setDuration(150).translationY(bottomSize);

            if (isLandscape)
                leftHelper.animate().setDuration(150).translationY(-toolbar_size + (isMaterial ? context.getStatusBarSize() : 0));
            else
                leftHelper.animate().setDuration(150).translationX(-toolbar_size - margin);

            context.setStatusColorResource(R.color.transparent);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    fade.setVisibility(View.GONE);
                    bottomHelper.setVisibility(View.GONE);
                    leftHelper.setVisibility(View.GONE);
                }
            }, 150);
        }
    }

    /**
     * A repeated call with the same orientation changes nothing. Otherwise the toolbar is rebuilt
     * for the new layout.
     */
    public void setMode(boolean isLandscape) {
        if (this.isLandscape == isLandscape)
            return;

        this.isLandscape = isLandscape;
        checkMode();
        // The rebuilt add button gets its icon from the download state.
        reCheckUser();
    }

    /**
     * Drops the old buttons and builds four new ones in the order language, favorite, add, share:
     * a full-width row at the top in landscape, a column on the left in portrait. The offset
     * follows optionShowing so a rebuild while open keeps the toolbar on screen, and the other
     * axis is reset to 0 in case the previous orientation left it moved.
     */
    private void checkMode() {
        leftHelper.removeAllViews();

        if (isLandscape) {
            leftHelper.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size, new int[]{0, medium + (isMaterial ? context.getStatusBarSize() : 0), 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT}));
            leftHelper.setOrientation(LinearLayout.HORIZONTAL);

            leftHelper.addView(spaceH());

            leftHelper.addView(button(WEB));
            leftHelper.addView(button(FAVORITE));
            leftHelper.addView(button(ADD));
            leftHelper.addView(button(SHARE));

            leftHelper.addView(spaceH());

            if (optionShowing) {
                leftHelper.setTranslationY(0);
            } else {
                leftHelper.setTranslationY(-toolbar_size + (isMaterial ? context.getStatusBarSize() : 0));
            }
            leftHelper.setTranslationX(0);
        } else {
            leftHelper.setLayoutParams(RelativeParams.get(toolbar_size + margin, ViewGroup.LayoutParams.MATCH_PARENT, new int[]{0, 0, medium, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT}));
            leftHelper.setOrientation(LinearLayout.VERTICAL);
            leftHelper.addView(space());

            leftHelper.addView(button(WEB));
            leftHelper.addView(button(FAVORITE));
            leftHelper.addView(button(ADD));
            leftHelper.addView(button(SHARE));

            if (optionShowing) {
                leftHelper.setTranslationX(0);
            } else {
                leftHelper.setTranslationX(-toolbar_size - margin);
            }
            leftHelper.setTranslationY(0);
        }

        leftHelper.requestLayout();
    }


    @Override
    public void fetch() {
        // Resets the counters to page 1 of getSize(), refills the shared list with every page
        // object with only the first marked selected, and installs an adapter that builds page
        // views on demand through create().
        super.fetch();
        progress.setMax(content.getSize());
        progress.setProgress(1);
        text.setText("1/" + content.getSize());
        progressText.setText("1/" + content.getSize());

        ArrayList<Content> list = adaptor.getList();
        list.clear();
        for (int i = 0; i < content.getSize(); i++) {
            Content contents = this.content.getContent(i);
            if (i == 0)
                contents.setSelected(true);
            list.add(contents);
        }
        adaptor.notifyDataSetChanged();

        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                View v = create(position);
                // Pages are inserted at child index 0; the adapter matches views by identity, not
                // by child order, so the index does not affect which page is shown.
                container.addView(v, 0);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A removed page is dropped entirely; coming back to it runs create() again and
                // reloads its image.
                container.removeView((android.view.View) object);
            }

            @Override
            public int getCount() {
                return content.getSize();
            }

            @Override
            public boolean isViewFromObject(android.view.View view, Object object) {
                return object == view;
            }
        });
    }

    /**
     * Matches by object identity, so only the exact page instance passed in is selected and all
     * others are cleared. If c is not in the list, nothing stays selected and the pager does not
     * move.
     */
    public void fetch(Content c) {
        ArrayList<Content> list = adaptor.getList();

        for (int i = 0; i < list.size(); i++) {
            Content content = list.get(i);
            if (content == c) {
                content.setSelected(true);
                pager.setCurrentItem(i);
            } else
                content.setSelected(false);
        }
        adaptor.notifyDataSetChanged();
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();
        // The add icon shows the download state for the current language: the primary-coloured
        // icon when saved, the plain one otherwise.
        if (DownloadInstance.isDownloaded(magazine, context, content.isEnglish())) {
            addButton.setImageResource(R.drawable.ic_add_primary);
        } else {
            addButton.setImageResource(R.drawable.ic_add);
        }
    }

    /**
     * These resource ids serve as switch labels in button(), so they must be compile-time
     * constants with distinct values.
     */
    private static final int ADD = R.drawable.ic_add;
    private static final int WEB = R.drawable.ic_language;
    private static final int FAVORITE = R.mipmap.ic_favorite;
    private static final int SHARE = R.mipmap.ic_share;

    /**
     * Starts a download with a fresh error flag. Each callback moves to the UI thread before
     * touching views or dialogs.
     */
    private void downloadMagazine() {
        error = false;
        DownloadInstance.beginDownload(magazine, content, context, new ResultInterface() {
            @Override
            public void onBefore() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWait();
                    }
                });
            }

            @Override
            public void onResult(String result) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        reCheckUser();
                        context.toast("مجله با موفقیت ذخیره شد!");
                    }
                });
            }

            @Override
            public void onError(String response) {
                // Keeps a reference to this listener so showError() gets the same callbacks that a
                // retry will use.
                ResultInterface inter = this;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first failure of an attempt shows a dialog; later errors or
                        // connection failures are ignored until downloadMagazine() runs again.
                        if (error)
                            return;
                        error = true;
                        showError(inter, response);
                    }
                });
            }

            @Override
            public void onConnection() {
                ResultInterface inter = this;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error)
                            return;
                        error = true;
                        showConnection(inter);
                    }
                });
            }

            @Override
            public void onRetry() {
                // A retry starts over through downloadMagazine(), which clears the error flag so
                // the next failure can show a dialog again.
                downloadMagazine();
            }
        });
    }

}
