/*
 * Drives the articles tab end to end. The test opens the tab from the footer, filters by a
 * category, opens the first article and checks the page its WebView loads. It then checks that
 * open-in-browser works only after the page has finished loading, and that the toolbar's share
 * button sends the title and summary.
 */
package cyrato;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

import cyrato.activity.FeedActivity;
import cyrato.activity.MainActivity;
import cyrato.adaptor.Adaptor;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.lib.ui.bar.AppToolbar;
import cyrato.lib.ui.button.AppButton;
import cyrato.model.Feed;
import cyrato.view.main.ArticlePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The articles tab and the article screen it opens.
 */
public class ArticleTest extends AppTest {

    @Test
    public void articlesTabFiltersByCategoryAndOpensTheArticleScreen() {
        MainActivity main = mainScreen();
        // tab taps the footer cell at the item's ordinal.
        tab(main, AppFooter.FooterItem.ARTICLES);
        ArticlePage page = views(main.mainView, ArticlePage.class).get(0);
        RecyclerView list = views(page, RecyclerView.class).get(0);
        // The "all" tab opens first.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        ((View) texts(page, IS, "سلامت").get(0).getParent()).performClick();
        // The category tap narrows the same list from four items to two.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("203", "204"), ids(list));
        // The item's category colour is held as a parsed int, so it is compared with
        // Color.parseColor.
        assertEquals(Color.parseColor("#4CAF50"), ((Feed) ((Adaptor) list.getAdapter()).list.get(0)).getCategory_color());

        // The same row id that openMagazine taps in AppTest.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(2000882).performClick();
        FeedActivity article = next(main, FeedActivity.class);
        View root = article.getWindow().getDecorView();
        WebView web = views(root, WebView.class).get(0);
        ShadowWebView shadow = Shadows.shadowOf(web);
        idleUntil(() -> shadow.getLastLoadedUrl() != null);
        String url = shadow.getLastLoadedUrl();
        // The loaded page carries the first item's id, 203.
        assertTrue(url, url.endsWith("/admin-panel/inner-blog.html?post_id=203"));
        assertEquals(1, texts(root, IS, "خواب خوب").size());

        // Open in browser works once the page has loaded.
        FloatingActionButton browse = views(root, FloatingActionButton.class).get(0);
        browse.performClick();
        // Before the page finishes loading, the tap starts nothing.
        assertNull(Shadows.shadowOf(article).getNextStartedActivity());
        // Calls the page-finished callback through the shadow, as a finished load would.
        shadow.getWebViewClient().onPageFinished(web, url);
        browse.performClick();
        Intent view = Shadows.shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        List<AppButton> buttons = views(views(root, AppToolbar.class).get(0), AppButton.class);
        // The last button in the toolbar is share.
        buttons.get(buttons.size() - 1).performClick();
        // The shared intent arrives wrapped in the started intent's EXTRA_INTENT, as a chooser
        // carries it.
        Intent share = Shadows.shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the title, a blank line, then the summary.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("خواب خوب\n\nهفت عادت برای خواب بهتر"));
    }
}
