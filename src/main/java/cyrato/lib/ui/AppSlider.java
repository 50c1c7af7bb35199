/*
 * Shows a ViewPager carousel of Banner items in one of two looks. BANNER gives flat full-width
 * image pages 130 dp high. CARD gives narrower rounded 16:9 cards whose neighbours peek in at the
 * sides, and the card in view grows while scrolling. The constructor sizes everything and adds the
 * pager and the dot indicator. setData then installs an adapter that builds each page from data by
 * position. It records the page in containerMap for the scroll scaling, and starts autoplay by
 * posting this Runnable every 5 s. setExpendable must be called before setData, because setData
 * reads it to repeat the content for endless-looking scrolling.
 */
package cyrato.lib.ui;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cyrato.R;
import cyrato.lib.BaseActivity;
import cyrato.lib.ViewInterface;
import cyrato.lib.ui.button.AppButton;
import cyrato.lib.ui.params.FrameParams;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.lib.ui.text.AppText;
import cyrato.model.Banner;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

public class AppSlider extends FrameLayout implements Runnable, ViewInterface {


    /**
     * In expendable mode the content is repeated this many times.
     */
    private static final int MULTIPLIER = 100;
    /**
     * Autoplay interval in milliseconds. A manual or automatic page selection pauses advancing for
     * this minus one second.
     */
    private static final long PAGE_RATE = 5000;
    private BaseActivity context;
    private ViewPager pager;
    /**
     * Scale of a page that is not in view; 1 means it is never shrunk.
     */
    private float limitScale;
    /**
     * Either MATCH_PARENT (BANNER) or a pixel width (CARD).
     */
    private int width;
    private Type type;
    private int height;
    private Listener listener;
    /**
     * The list the pages read from. objects holds the list exactly as passed to setData, for click
     * lookup.
     */
    private ArrayList data;
    /**
     * Size of data at the last setData; run uses it for wrap-around.
     */
    private int length;
    private boolean auto;
    private HashMap<Integer, FrameLayout> boxMap = new HashMap<>();
    /**
     * Maps an adapter position to its page view. Entries are overwritten when a position is built
     * again; destroyItem does not remove them.
     */
    private HashMap<Integer, View> containerMap = new HashMap<>();
    private CircleIndicator indicator;
    private Handler handler = new Handler();
    /**
     * True for four seconds after each page selection; while true, run reschedules itself but does
     * not advance.
     */
    private boolean autoStops;
    private ArrayList objects;
    private boolean expendable;
    /**
     * Copied once from the activity in the constructor; later changes there are not seen here.
     */
    public int toolbar_size;
    public boolean isMaterial;
    public int margin;
    public int medium;
    public float[] dimen;
    public int small;
    public int tiny;
    public int line;
    public int big;

    public AppSlider(BaseActivity baseActivity, Type type) {
        super(baseActivity);
        toolbar_size = baseActivity.toolbar_size;
        isMaterial = baseActivity.isMaterial;
        margin = baseActivity.margin;
        medium = baseActivity.medium;
        dimen = baseActivity.dimen;
        small = baseActivity.small;
        tiny = baseActivity.tiny;
        line = baseActivity.line;
        big = baseActivity.big;


        context = baseActivity;
        this.type = type;
        setAuto(true);
        setExpendable(false);
        if (type == Type.BANNER) {
            // limitScale is the scale every page starts at. Banner pages are not scaled while
            // scrolling, so they keep the full width.
            limitScale = 1f;
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = context.toPx(130);
        } else if (type == Type.CARD) {
            // Example with dimen[0] = 1080: width = 1080 * 6.5 / 8 = 877, and height = 877 * 9 /
            // 16 = 493.
            limitScale = 0.92f;
            width = (int) (context.dimen[0] * 6.5f / 8);
            height = (int) (width * 9 / 16f);
        }
        addView(pager());
        if (type == Type.BANNER || type == Type.CARD) {
            addView(indicator());
        }
    }

    public void setCurrentItem(int position) {
        if (pager != null && pager.getAdapter() != null) {
            pager.setCurrentItem(position);
        }
    }

    private View indicator() {
        FrameLayout frameLayout = new FrameLayout(context);
        // Cards lift the dots by tiny less than banners do.
        frameLayout.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                , new int[]{0, 0, 0, context.medium - (type == Type.BANNER ? 0 : context.tiny)}, Gravity.BOTTOM
        ));
        if (context.isMaterial) {
            frameLayout.setElevation(context.tiny);
        }
        indicator = new CircleIndicator(context);
        indicator.setLayoutParams(FrameParams.get(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
        ));
        Config.Builder builder = new Config.Builder().width(context.small).height(context.small).margin(context.small)
                .animator(R.animator.scale_with_alpha).animatorReverse(0);
        if (type == Type.BANNER) {
            builder.drawable(R.drawable.white_radius).drawableUnselected(R.drawable.white_radius);
        } else {
            builder.drawable(R.drawable.shape_circle_primary).drawableUnselected(R.drawable.shape_circle_primary);
        }
        indicator.initialize(builder.build());
        frameLayout.addView(indicator);
        return frameLayout;
    }

    private View pager() {
        pager = new ViewPager(context);
        // With an id set, the pager's current page can be saved and restored along with the view
        // hierarchy.
        pager.setId(51484514);
        if (type == Type.BANNER) {
            pager.setLayoutParams(RelativeParams.get(
                    LayoutParams.MATCH_PARENT, height
            ));
        } else {
            pager.setLayoutParams(RelativeParams.get(
                    LayoutParams.MATCH_PARENT, height
            ));
            // For CARD with dimen[0] = 1080 this gives (1.5 * 1080 / 8) / 2 = 101 px on each side.
            int sidePadding = ((int) (((type == Type.CARD ? 1.5f : 2.5f) * context.dimen[0] / 8) / 2));
            // Pages may draw into the padding, so the neighbouring cards show at the edges.
            pager.setClipToPadding(false);
            pager.setPadding(sidePadding, 0, sidePadding, 0);
            pager.setPageMargin(0);
        }
        return pager;
    }

    @SuppressWarnings("unchecked")
    public void setData(ArrayList content) {
        // Keeps the caller's list as given, so a click on a repeated copy can be mapped back to
        // its real index.
        objects = content;
        if (expendable) {
            data = new ArrayList();
            // For example, 3 banners become 300 entries.
            for (int i = 0; i < MULTIPLIER; i++) {
                data.addAll(content);
            }
        } else {
            data = content;
        }
        length = data.size();

        // Keeps up to 10 pages attached on each side, so a short list is built once and its
        // entries in containerMap stay in place.
        if (!expendable && length <= 10) {
            pager.setOffscreenPageLimit(10);
        }

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = create(position);
                // Each new page starts shrunk; the scroll listener grows the one in view.
                page.setScaleX(limitScale);
                page.setScaleY(limitScale);
                container.addView(page, 0);
                containerMap.put(position, page);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (type == Type.BANNER) {
                    return;
                }
                // The last page has no next page, so only it is scaled.
                if (position == (data.size() - 1)) {
                    // Example at limitScale 0.92 with offset 0.3: the current page gets 0.92 +
                    // 0.07 = 0.99, and the next page 0.92 + 0.03 = 0.95.
                    animate(find(position), 1 - positionOffset);
                } else {
                    animate(find(position), 1 - positionOffset);
                    animate(find((position + 1)), positionOffset);
                    if (position == 0) {
                        // Both branches shrink the extra page to limitScale. The boolean only
                        // matters when offset is -1, and a scroll offset from 0 to 1 never is.
                        animate(find((position + 2)), positionOffset, true);
                    } else {
                        animate(find((position - 1)), positionOffset, false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Both autoplay and user swipes trigger this, so each selection holds off the next
                // auto-advance.
                autoStops = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoStops = false;
                    }
                }, PAGE_RATE - 1000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (indicator != null) {
            indicator.setViewPager(pager);
        }
        // Expendable mode starts at 100 * n / 2 = 50 * n, which is a multiple of n. It therefore
        // always opens on the first item: with 3 banners, position 150 holds banner 0. Otherwise
        // it opens on index 1.
        if (length > 1) {
            if (expendable) {
                pager.setCurrentItem((data.size() / 2));
            } else {
                pager.setCurrentItem(1);
            }
        }
        // The first tick comes one PAGE_RATE after the data is set.
        handler.postDelayed(this, PAGE_RATE);
    }


    private void animate(View view, boolean state) {
        animate(view, -1, state);
    }

    /**
     * A null state selects the continuous scaling from the offset.
     */
    private void animate(View view, float offset) {
        animate(view, offset, null);
    }

    /**
     * With offset from 0 to 1 and no state, the scale is limitScale + offset/10, clamped to
     * limitScale..1. For example, at limitScale 0.92, offset = 0.5 gives 0.97 and offset = 1 gives
     * 1. With a non-null state the page is set to limitScale, except when offset is -1 and state is
     * true, which gives 1.
     */
    private void animate(View view, float offset, Boolean state) {
        if (view == null) {
            return;
        }
        float target = 1;
        if (state != null) {
            if (offset == -1) {
                if (!state) {
                    target = limitScale;
                }
            } else {
                target = limitScale;
            }
        } else {
            target = limitScale + offset / 10;
            if (target < limitScale) {
                target = limitScale;
            } else if (target > 1) {
                target = 1;
            }
        }
        // A zero duration applies the scale in the same frame, so it follows the finger. The tag
        // holds the last applied scale.
        view.animate().setDuration(0).scaleY(target);
        view.animate().setDuration(0).scaleX(target);
        view.setTag(target);
    }

    private View find(int position) {
        return containerMap.get(position);
    }


    private View create(final int position) {
        FrameLayout rootView = new FrameLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A banner page is the image with a full-size tap overlay on top.
        if (type == Type.BANNER) {
            rootView.addView(imageView(position));
            rootView.addView(clickable(position));
        } else {
            CardView cardView = new CardView(context);
            // Example at width 877: the card is 877 - margin wide and 493 - medium - small high.
            cardView.setLayoutParams(FrameParams.get(
                    width - margin, height - medium - small, new int[]{medium, small, medium, medium}
            ));
            cardView.setCardBackgroundColor(Color.WHITE);
            cardView.setRadius(medium);
            cardView.setCardElevation(context.tiny);
            cardView.addView(imageView(position));
            cardView.addView(fade(position));
            // The bottom box holds the detail text and the chevron, over the darkening fade layer.
            cardView.addView(container(position));
            // Added last, as a full-size layer that sends taps to handleClick with this page's
            // position.
            cardView.addView(clickable(position));
            rootView.addView(cardView);
        }

        return rootView;
    }

    private View fade(int position) {
        View f = new View(context);
        if (isMaterial) {
            f.setElevation(line);
        }
        f.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        f.setBackgroundResource(R.color.fade);
        return f;
    }

    private View container(int position) {
        FrameLayout container = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
            }
        };
        container.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{medium, 0, medium, medium}, Gravity.BOTTOM
        ));
        if (isMaterial) {
            container.setElevation(tiny);
        }
        boxMap.put(position, container);
        container.addView(hint(position));
        container.addView(chevron(position));
        return container;
    }

    private View clickable(final int position) {
        View view = new View(context);
        if (context.isMaterial) {
            view.setElevation(small);
        }
        view.setBackgroundResource(context.selectableBackground());
        view.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });
        return view;
    }


    private View imageView(int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setBackgroundResource(R.color.white);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every entry in data must be a Banner, or the cast throws. A null entry leaves the plain
        // white background.
        Banner content = (Banner) data.get(position);
        if (content != null) {
            context.loadImage(content.getBanner_icon(), imageView);
        }
        return imageView;
    }

    public int getSize() {
        // Cards add medium to the pager height; banners report just the height.
        return height + (type == Type.CARD ? medium : 0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExpendable(boolean expendable) {
        this.expendable = expendable;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    /**
     * Each tick reschedules itself before moving the page. Once auto is false, or the activity is
     * destroyed, a tick reschedules nothing, so the loop ends.
     */
    @Override
    public void run() {
        if (auto && pager != null && !context.isDestroyed()) {
            handler.postDelayed(this, PAGE_RATE);
            if (!autoStops) {
                int current = pager.getCurrentItem();
                // At the last index autoplay jumps back to 0. In expendable mode that happens only
                // after all 100 copies.
                if (current >= (length - 1)) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(current + 1);
                }
            }
        }
    }

    private void handleClick(int position) {
        if (listener != null) {
            if (expendable) {
                // Each copy holds the same object references, so the first original element that
                // is the same object gives the real index. For example, with 3 banners position
                // 151 maps to index 1. indexOf itself matches by equals, so equal duplicates
                // report the first equal index.
                Object o = data.get(position);
                for (Object object : objects) {
                    if (object == o) {
                        listener.onClick(objects.indexOf(object));
                        break;
                    }
                }
            } else {
                listener.onClick(position);
            }
        }
    }

    public interface Listener {
        void onClick(int position);
    }

    private View chevron(int position) {
        int size = context.toPx(30);
        AppButton appButton = new AppButton(context);
        appButton.setLayoutParams(FrameParams.get(
                size, size, new int[]{0, 0, 0, -small}, Gravity.BOTTOM | Gravity.LEFT
        ));
        appButton.setScale(0.9f);
        appButton.setImageResource(R.drawable.ic_chevron_left_primary);
        Banner content = (Banner) data.get(position);
        // The chevron shows only when the banner has a magazine id or a post id; null and empty
        // both count as missing.
        if (TextUtils.isEmpty(content.getMagazines_id()) && TextUtils.isEmpty(content.getPost_id())) {
            appButton.setVisibility(GONE);
        }
        return appButton;
    }

    private View hint(int position) {
        AppText appText = new AppText(context);
        appText.setLayoutParams(FrameParams.get(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{medium, 0, medium, 0}, Gravity.BOTTOM
        ));
        appText.setTextColor(Color.WHITE);
        appText.setMaxLines(5);
        // The detail text is aligned to the right edge of the card.
        appText.setGravity(Gravity.RIGHT);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appText.bold();
        Banner content = (Banner) data.get(position);
        appText.setText(content.getBanner_detail());

        return appText;
    }

    public enum Type {
        CARD, BANNER
    }
}
