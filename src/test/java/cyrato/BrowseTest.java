package cyrato;

import android.os.Looper;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyrato.activity.DataListActivity;
import cyrato.activity.FeedActivity;
import cyrato.activity.MagazineActivity;
import cyrato.activity.MainActivity;
import cyrato.instance.AppInstance;
import cyrato.lib.ui.AppHolder;
import cyrato.lib.ui.AppSlider;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.model.Category;
import cyrato.view.main.HomePage;
import cyrato.view.main.MagazinePage;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home and magazines tabs of the main screen, and the lists the server fills.
 */
public class BrowseTest extends AppTest {

    @Test
    public void homeTabShowsSectionsAndOpensWhatIsTapped() {
        MainActivity main = mainScreen();
        HomePage home = views(main.mainView, HomePage.class).get(0);
        List<RecyclerView> lists = views(home, RecyclerView.class);
        idleUntil(() -> lists.get(4).getAdapter().getItemCount() > 0);
        // Sections 0 by rate, 1 as sent, 2 by visits; articles 3 as sent, 4 by visits.
        assertEquals(Arrays.asList("103", "101", "105", "102", "104"), ids(lists.get(0)));
        assertEquals(Arrays.asList("101", "102", "103", "104", "105"), ids(lists.get(1)));
        assertEquals(Arrays.asList("102", "105", "101", "103", "104"), ids(lists.get(2)));
        assertEquals(Arrays.asList("201", "202", "203", "204"), ids(lists.get(3)));
        assertEquals(Arrays.asList("202", "203", "201", "204"), ids(lists.get(4)));

        lists.get(1).findViewHolderForAdapterPosition(0).itemView.findViewById(2000882).performClick();
        opened(main, MagazineActivity.class);
        assertEquals("101", AppInstance.getInstance().getMagazine().getMagazines_id());
        lists.get(3).findViewHolderForAdapterPosition(1).itemView.findViewById(2000882).performClick();
        opened(main, FeedActivity.class);
        assertEquals("202", AppInstance.getInstance().getFeed().getPost_id());

        // The banners: one names a magazine category, the other a post.
        ViewPager slider = views(views(home, AppSlider.class).get(0), ViewPager.class).get(0);
        assertEquals(2, slider.getAdapter().getCount());
        banner(slider, "تازه‌ترین شماره‌ها").performClick();
        opened(main, DataListActivity.class);
        assertEquals(DataListActivity.DataType.CATEGORY, AppInstance.getInstance().getDataListType());
        assertEquals("علمی", AppInstance.getInstance().getCategory().getMcategory_name());
        banner(slider, "هفت عادت برای خواب بهتر").performClick();
        FeedActivity article = next(main, FeedActivity.class);
        assertEquals("203", AppInstance.getInstance().getFeed().getPost_id());
        // The banner holds the post id alone: the title shown is the one the server sends.
        idleUntil(() -> text(article, "خواب خوب") != null);
    }

    /**
     * The banners turn every 5 s while the main screen lives, and no more once it is closed.
     */
    @Test
    public void bannersTurnUntilTheMainScreenCloses() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launch()).getNextStartedActivity()).setup();
        ViewPager slider = views(views(screen.get().mainView, AppSlider.class).get(0), ViewPager.class).get(0);
        idleUntil(() -> slider.getAdapter() != null);
        List<Integer> turned = new ArrayList<>();
        slider.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turned.add(position);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(0), turned);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(0), turned);
    }

    @Test
    public void magazinesTabShowsARowPerCategoryAndOpensItsList() {
        MainActivity main = mainScreen();
        tab(main, AppFooter.FooterItem.MAGAZINES);
        MagazinePage page = views(main.mainView, MagazinePage.class).get(0);
        idleUntil(() -> views(page, RecyclerView.class).size() == 4);
        List<RecyclerView> rows = views(page, RecyclerView.class);
        // All magazines by rate, then one row per category in the server's order.
        assertEquals(Arrays.asList("103", "101", "105", "102", "104"), ids(rows.get(0)));
        assertEquals(Arrays.asList("101", "102"), ids(rows.get(1)));
        assertEquals(Arrays.asList("103", "104"), ids(rows.get(2)));
        assertEquals(Arrays.asList("105"), ids(rows.get(3)));

        texts(page, IS, "هنری").get(0).performClick();
        DataListActivity list = next(main, DataListActivity.class);
        assertEquals(Arrays.asList("103", "104"), listed(list));
    }

    /**
     * With no magazine at all, the grid still takes index 1: its own heading, no section colour
     * missing.
     */
    @Test
    public void magazinesTabWithNoMagazinesKeepsTheGridHeading() {
        server.seed.add("magazines", new JsonArray());
        MainActivity main = mainScreen();
        tab(main, AppFooter.FooterItem.MAGAZINES);
        MagazinePage page = views(main.mainView, MagazinePage.class).get(0);
        idleUntil(() -> text(page, IS, "دسته بندی ها") != null);
        assertNull(text(page, IS, "مجلات من"));
    }

    @Test
    public void listsShowWhatTheServerSends() {
        assertEquals(Arrays.asList("201", "202", "203", "204"), listed(dataList(DataListActivity.DataType.ARTICLE, null)));
        // CATEGORY without a category lists every magazine (the search page's "all" link).
        assertEquals(5, listed(dataList(DataListActivity.DataType.CATEGORY, null)).size());
        Category tag = new Category();
        tag.setTag("نقاشی");
        DataListActivity tagList = dataList(DataListActivity.DataType.TAG, tag);
        assertEquals(Arrays.asList("103", "104"), listed(tagList));
        assertEquals(1, texts(tagList.getWindow().getDecorView(), IS, "نقاشی").size());

        ApiServer.User user = signIn();
        user.favorites.add("104");
        assertEquals(Arrays.asList("104"), listed(dataList(DataListActivity.DataType.FAVORITE, null)));
        user.favorites.clear();
        // No favourites: the list's empty text shows.
        assertEquals(0, listed(dataList(DataListActivity.DataType.FAVORITE, null)).size());
    }

    /**
     * Ids of what the list shows, once the server's reply (or its empty text) is in.
     */
    private static List<String> listed(DataListActivity activity) {
        View root = activity.getWindow().getDecorView();
        RecyclerView list = views(root, RecyclerView.class).get(0);
        AppHolder holder = views(root, AppHolder.class).get(0);
        idleUntil(() -> list.getAdapter().getItemCount() > 0 || holder.getVisibility() == View.VISIBLE);
        return ids(list);
    }

    /**
     * The tap target of the slider page that shows the text.
     */
    private static View banner(ViewPager slider, String detail) {
        for (CardView card : views(slider, CardView.class))
            if (!texts(card, IS, detail).isEmpty()) return card.getChildAt(card.getChildCount() - 1);
        throw new AssertionError("no banner " + detail);
    }
}
