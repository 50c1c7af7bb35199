/*
 * Builds the home screen: a right-side drawer around a five-page pager and a footer tab bar below
 * it. A footer selection moves the pager to the page whose index equals the tab's enum ordinal,
 * and each selection after the first is logged. Page selection sets the status bar text colour and
 * asks the page to refresh. Pages are created lazily by the adapter and recorded by position, so
 * reCheckUser can reach every page built so far.
 */
package cyrato.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cyrato.activity.MainActivity;
import cyrato.instance.TrackerInstance;
import cyrato.lib.BaseView;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.lib.ui.lock.AppLockPager;
import cyrato.lib.ui.params.RelativeParams;
import cyrato.view.main.ArticlePage;
import cyrato.view.main.HomePage;
import cyrato.view.main.MagazinePage;
import cyrato.view.main.MainPage;
import cyrato.view.main.ProfilePage;
import cyrato.view.main.SearchPage;

import java.util.HashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class MainView extends BaseView<MainActivity> {
    private AppLockPager pager;
    private AppFooter footer;
    private DrawerLayout drawerLayout;
    /**
     * Maps a pager position to the page create() built for it; building the same position again
     * replaces the entry. onPageSelected and reCheckUser read it.
     */
    private HashMap<Integer, MainPage> mainPageHashMap = new HashMap<>();
    private DrawerView drawerView;
    /**
     * Stays false until the first footer selection, so that first selection, HOME on attach, is
     * not logged.
     */
    private boolean init;

    public MainView(MainActivity context) {
        super(context);
        addView(drawerLayout());
    }

    private View drawerLayout() {
        drawerLayout = new DrawerLayout(context);
        drawerLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        drawerLayout.addView(inside());
        // The drawer is added after the content view because DrawerLayout lays out its first child
        // as the main content.
        drawerLayout.addView(drawer());
        return drawerLayout;
    }

    private View drawer() {
        drawerView = new DrawerView(context);
        return drawerView;
    }

    private View inside() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        layout.addView(pager());
        layout.addView(footer());
        return layout;
    }

    private View footer() {
        footer = new AppFooter(context, new AppFooter.CallBack() {
            @Override
            public void onSelect(AppFooter.FooterItem type) {
                // The tab's ordinal is used directly as the pager index, so the FooterItem order
                // must match the positions handled in create().
                pager.setCurrentItem(type.ordinal());
                if (init) {
                    switch (type) {
                        case ARTICLES:
                            TrackerInstance.track(TrackerInstance.TrackType.ARTICLE_TAB);
                            break;
                        case MAGAZINES:
                            TrackerInstance.track(TrackerInstance.TrackType.MAGAZINE_TAB);
                            break;
                        case HOME:
                            TrackerInstance.track(TrackerInstance.TrackType.HOME_TAB);
                            break;
                        case PROFILE:
                            TrackerInstance.track(TrackerInstance.TrackType.PROFILE_TAB);
                            break;
                        case SEARCH:
                            TrackerInstance.track(TrackerInstance.TrackType.SEARCH_TAB);
                            break;
                    }
                } else init = true;
            }
        }) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Selects HOME once the footer is on screen; through onSelect this moves the pager
                // to HOME's index and sets init.
                footer.select(AppFooter.FooterItem.HOME);
            }
        };

        footer.setId(99666202);
        // The pager uses this id to lay itself out directly above the footer.
        footer.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));

        return footer;
    }

    private View pager() {
        pager = new AppLockPager(context);
        pager.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.ABOVE, 99666202}));
        // With five pages, no page is ever more than 4 positions from the current one, within this
        // limit of 5, so the adapter keeps each page once it is made.
        pager.setOffscreenPageLimit(5);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 1 and 2 get the status bar text colour for the false setting; every other
                // page gets the true setting.
                if (position == 1 || position == 2) context.setStatusBarTextColor(false);
                else context.setStatusBarTextColor(true);

                // Only pages the adapter has already built are refreshed; a page not yet made
                // loads through its own lifecycle.
                if (mainPageHashMap.containsKey(position))
                    mainPageHashMap.get(position).fetch();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = create(position);
                // Pages are inserted at index 0 of the container; the pager lays them out by
                // position, not by child order.
                container.addView(view, 0);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // Fixed at five, matching the four explicit cases plus the default branch in
                // create().
                return 5;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key object, so a plain identity check is enough.
                return object == view;
            }
        });

        return pager;
    }

    private View create(int position) {
        MainPage view = null;
        switch (position) {
            case 0:
                // The home page also fetches when attached, so it loads before any page change
                // happens.
                view = new HomePage(context) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        fetch();
                    }
                };
                break;
            case 1:
                view = new MagazinePage(context);
                break;
            case 2:
                view = new ArticlePage(context);
                break;
            case 3:
                view = new SearchPage(context);
                break;
            // Position 4, and any other unmatched index, gets the profile page.
            default:
                view = new ProfilePage(context);
                break;
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Records the new page so later selections and user re-checks can reach it.
        mainPageHashMap.put(position, view);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // An open right drawer takes the back press first; only when it is closed does the default
        // handling run.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        }
        return super.onBackPressed();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void selectPage(AppFooter.FooterItem type) {
        footer.select(type);
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    @Override
    public void reCheckUser() {
        super.reCheckUser();
        // The pages are only re-checked after the drawer exists; each page built so far is
        // refreshed.
        if (drawerView != null) {
            drawerView.reCheckUser();
            for (MainPage page : mainPageHashMap.values()) {
                if (page != null) page.reCheckUser();
            }
        }
    }
}
