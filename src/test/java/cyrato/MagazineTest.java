package cyrato;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import cyrato.activity.DataListActivity;
import cyrato.activity.LaunchActivity;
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
        MagazineActivity magazine = open(0);
        assertNotNull(text(magazine, "تازه‌ترین خبرهای فضا و فیزیک"));
        assertNotNull(text(magazine, "نشر دانش"));
        // Similar magazines: the rest of its category, itself left out.
        View similar = (View) text(magazine, "مجلات مشابه").getParent().getParent();
        idleUntil(() -> similar.getVisibility() == View.VISIBLE);
        assertEquals(1, ((RecyclerView) find(similar, view -> view instanceof RecyclerView).get(0)).getAdapter().getItemCount());

        cell(magazine, 3).performClick();
        Intent chooser = Shadows.shadowOf(magazine).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("magazine_id=101"));

        text(magazine, "فیزیک").performClick();
        DataListActivity tagList = next(magazine, DataListActivity.class);
        assertEquals(DataListActivity.DataType.TAG, tagList.listType);
        RecyclerView list = (RecyclerView) find(tagList.getWindow().getDecorView(), view -> view instanceof RecyclerView).get(0);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void favouriteAsksGuestToSignInAndTogglesForUser() {
        MagazineActivity magazine = open(0);
        View favourite = cell(magazine, 0);

        favourite.performClick();
        confirm();
        assertEquals(SignActivity.class.getName(), Shadows.shadowOf(magazine).getNextStartedActivity().getComponent().getClassName());

        ApiServer.User user = signIn();
        favourite.performClick();
        idleUntil(() -> user.favorites.contains("101") && AppInstance.getInstance().getMagazine().getIsFavorite() == 1);
        favourite.performClick();
        idleUntil(() -> user.favorites.isEmpty());
    }

    /**
     * Starts the app as the launcher does, up to the main screen's start.
     */
    static LaunchActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleUntil(() -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        return launch;
    }

    /**
     * After the start, opens the magazine at the position of the all-magazines list, as a tap on
     * it does.
     */
    static MagazineActivity open(int position) {
        launch();
        AppInstance.getInstance().setDataListType(DataListActivity.DataType.CATEGORY);
        AppInstance.getInstance().setCategory(null);
        DataListActivity all = Robolectric.buildActivity(DataListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) find(all.getWindow().getDecorView(), view -> view instanceof RecyclerView).get(0);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(2000882).performClick();
        MagazineActivity magazine = next(all, MagazineActivity.class);
        idleUntil(() -> text(magazine, "پیش نمایش فارسی") != null || text(magazine, "نسخه فارسی") != null
                || text(magazine, "نسخه رایگان فارسی") != null);
        return magazine;
    }

    /**
     * Presses the positive button of the dialog shown last, once shown (its buttons are wired
     * then).
     */
    static void confirm() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The click target of a detail cell: 0 favourite, 1 views, 2 pages, 3 share.
     */
    private static View cell(Activity activity, int index) {
        ViewGroup details = (ViewGroup) text(activity, "اشتراک گذاری").getParent().getParent().getParent();
        return ((ViewGroup) details.getChildAt(index)).getChildAt(1);
    }

    static TextView text(Activity activity, String text) {
        List<View> found = find(activity.getWindow().getDecorView(),
                view -> view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text));
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    static List<View> find(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(root)) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), test));
        return found;
    }
}
