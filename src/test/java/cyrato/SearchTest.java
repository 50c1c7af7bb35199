/*
 * Drives the main screen's search tab through its own views: the first RecyclerView holds articles
 * and the second holds magazines, and each check types into the tab's EditText and compares the
 * ids the lists show. The test first waits for the unfiltered load of five magazines and four
 * articles. It then covers matching text, the language toggle, opening a result, text that matches
 * nothing, and clearing the text. `idleUntil` runs the looper until its condition holds, so each
 * query's asynchronous reply is applied before the lists are read.
 */
package cyrato;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cyrato.activity.MagazineActivity;
import cyrato.activity.MainActivity;
import cyrato.instance.AppInstance;
import cyrato.lib.ui.AppHolder;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.view.custom.toggle.ToggleSwitch;
import cyrato.view.main.SearchPage;

import static org.junit.Assert.assertEquals;

/**
 * The search tab: results by text, the language toggle, opening a result, the empty text.
 */
public class SearchTest extends AppTest {

    @Test
    public void searchPageFindsByTextFiltersByLanguageAndOpensAResult() {
        MainActivity main = mainScreen();
        tab(main, AppFooter.FooterItem.SEARCH);
        SearchPage page = views(main.mainView, SearchPage.class).get(0);
        List<RecyclerView> lists = views(page, RecyclerView.class);
        RecyclerView articles = lists.get(0), magazines = lists.get(1);
        // Waits for the full lists before typing, so every later count is a filter of this loaded
        // data and not a partial load.
        idleUntil(() -> magazines.getAdapter().getItemCount() == 5 && articles.getAdapter().getItemCount() == 4);
        EditText input = views(page, EditText.class).get(0);
        AppHolder empty = views(page, AppHolder.class).get(0);

        input.setText("دویدن");
        idleUntil(() -> ids(magazines).equals(Collections.singletonList("105")));
        assertEquals(Collections.singletonList("204"), ids(articles));

        input.setText("نقاشی");
        idleUntil(() -> ids(magazines).equals(Arrays.asList("103", "104")));
        assertEquals(0, articles.getAdapter().getItemCount());
        // The language toggle: 103 has only an English edition, 104 both.
        ToggleSwitch toggle = views(page, ToggleSwitch.class).get(0);
        texts(toggle, IS, "فارسی").get(0).performClick();
        idleUntil(() -> ids(magazines).equals(Collections.singletonList("104")));
        texts(toggle, IS, "انگلیسی").get(0).performClick();
        idleUntil(() -> ids(magazines).equals(Arrays.asList("103", "104")));
        // Clicks a view inside the first result's item; with the English filter on, that item is
        // 103, which the assertion below finds in AppInstance.
        magazines.findViewHolderForAdapterPosition(0).itemView.findViewById(2000882).performClick();
        opened(main, MagazineActivity.class);
        assertEquals("103", AppInstance.getInstance().getMagazine().getMagazines_id());

        input.setText("zzzz");
        // "zzzz" matches no magazine or article, so the empty-state holder becomes visible.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(1, texts(empty, IS, "مقاله و مجله ای یافت نشد").size());
        // Empty text brings back the loaded lists, still in the chosen language.
        input.setText("");
        // Nothing is idled before these checks, so clearing the text restores the lists at once.
        // There are three magazines instead of the first five because the language chosen above
        // still filters them.
        assertEquals(Arrays.asList("101", "103", "104"), ids(magazines));
        assertEquals(4, articles.getAdapter().getItemCount());
        // The holder hides through a timed fade, so the clock must advance before it reads GONE.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, empty.getVisibility());

        // Found nothing again while the empty text still fades out: it stays shown.
        input.setText("zzzz");
        idleUntil(() -> ids(magazines).isEmpty());
        // Clearing and then retyping at once starts the fade and hits "no results" again before
        // the fade ends; after a second the holder must still be VISIBLE.
        input.setText("");
        input.setText("zzzz");
        idleUntil(() -> ids(magazines).isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Text deleted before its search replies: the spinner gives way to the search icon again.
        input.setText("x");
        input.setText("");
        ProgressBar spinner = views((View) input.getParent(), ProgressBar.class).get(0);
        // Checked right after clearing, before any reply to "x" arrives: the spinner's alpha is
        // already 0.
        assertEquals(0, spinner.getAlpha(), 0);
    }
}
