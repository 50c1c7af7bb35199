/*
 * Exercises the magazine detail screen for the first listed magazine, through helpers inherited
 * from AppTest that open screens, find text and wait on the main looper. The first test checks the
 * detail text, the similar-magazines section, the share chooser and the tag link that opens a tag
 * list. The second test taps the favourite cell twice. A guest is sent to sign in, and a signed-in
 * user is watched through the server's favourites set. The cell helper reaches a detail cell by
 * climbing from the label of the share cell, so it depends on how deeply that row is nested.
 */
package cyrato;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Shadows;

import cyrato.activity.DataListActivity;
import cyrato.activity.MagazineActivity;
import cyrato.activity.SignActivity;
import cyrato.instance.AppInstance;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MagazineTest extends AppTest {

    @Test
    public void showsDetailsSimilarMagazinesSharesAndOpensTagList() {
        MagazineActivity magazine = openMagazine(0);
        assertNotNull(text(magazine, "تازه‌ترین خبرهای فضا و فیزیک"));
        assertNotNull(text(magazine, "نشر دانش"));
        // Similar magazines: the rest of its category, itself left out.
        View similar = (View) text(magazine, "مجلات مشابه").getParent().getParent();
        // The section is hidden until the server's reply arrives, so the count is read only after
        // it becomes visible.
        idleUntil(() -> similar.getVisibility() == View.VISIBLE);
        assertEquals(1, views(similar, RecyclerView.class).get(0).getAdapter().getItemCount());

        cell(magazine, 3).performClick();
        // Sharing starts a chooser, and the text to share sits in the intent the chooser wraps
        // under EXTRA_INTENT, not in the chooser itself.
        Intent chooser = Shadows.shadowOf(magazine).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("magazine_id=101"));

        text(magazine, "فیزیک").performClick();
        DataListActivity tagList = next(magazine, DataListActivity.class);
        // A tag label opens the list screen in TAG mode. Its items come from the server, hence the
        // wait for both of them.
        assertEquals(DataListActivity.DataType.TAG, tagList.listType);
        RecyclerView list = views(tagList.getWindow().getDecorView(), RecyclerView.class).get(0);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void favouriteAsksGuestToSignInAndTogglesForUser() {
        MagazineActivity magazine = openMagazine(0);
        View favourite = cell(magazine, 0);

        favourite.performClick();
        // The guest's tap raises a prompt, and accepting it is what starts the sign screen.
        confirm();
        opened(magazine, SignActivity.class);

        ApiServer.User user = signIn();
        favourite.performClick();
        // Both sides are awaited: the server must record id 101, and the local magazine must flag
        // it as a favourite (1).
        idleUntil(() -> user.favorites.contains("101") && AppInstance.getInstance().getMagazine().getIsFavorite() == 1);
        favourite.performClick();
        // The same view clicked again removes the favourite. Waiting for the server's set to empty
        // proves the second click was a removal.
        idleUntil(() -> user.favorites.isEmpty());
    }

    /**
     * The click target of a detail cell: 0 favourite, 1 views, 2 pages, 3 share.
     */
    private static View cell(Activity activity, int index) {
        // The label's third ancestor is the row of detail cells. One more or one less wrapper in
        // the layout would make this grab the wrong view.
        ViewGroup details = (ViewGroup) text(activity, "اشتراک گذاری").getParent().getParent().getParent();
        // Each cell keeps its click target as its second child.
        return ((ViewGroup) details.getChildAt(index)).getChildAt(1);
    }
}
