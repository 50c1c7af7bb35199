package cyrato;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cyrato.activity.AboutActivity;
import cyrato.activity.DataListActivity;
import cyrato.activity.LaunchActivity;
import cyrato.activity.MainActivity;
import cyrato.activity.MessageActivity;
import cyrato.activity.ProfileActivity;
import cyrato.activity.ShareActivity;
import cyrato.activity.SignActivity;
import cyrato.instance.AppInstance;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.ui.button.AppButton;
import cyrato.model.Category;
import cyrato.model.Handshake;
import cyrato.view.AboutView;
import cyrato.view.DrawerView;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens: drawer, edit profile, invite friends, messages, about and rules.
 */
public class AccountScreensTest extends AppTest {

    @Test
    public void drawerOpensSignInAndCategoryList() {
        MainActivity main = launch();
        DrawerView drawer = find(main.mainView, DrawerView.class).get(0);
        ShadowActivity shadow = shadowOf(main);

        text(drawer, "ورود / ثبت نام").performClick();
        assertEquals(SignActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        Category category = UserInstance.getCategories(main)[0];
        text(drawer, category.getMcategory_name()).performClick();
        assertEquals(DataListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(category.getMcategory_name(), AppInstance.getInstance().getCategory().getMcategory_name());
        assertEquals(DataListActivity.DataType.CATEGORY, AppInstance.getInstance().getDataListType());
    }

    @Test
    public void aboutAndRulesShowHandshakeTextsAndSocialLinks() {
        MainActivity main = launch();
        DrawerView drawer = find(main.mainView, DrawerView.class).get(0);
        Handshake information = UserInstance.getHandshake(main).getInformation();

        ((View) text(drawer, "درباره ما").getParent()).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertNotNull(text(about.getWindow().getDecorView(), information.getAbout_text()));
        View page = find(about.getWindow().getDecorView(), NestedScrollView.class).get(0);
        find(page, AppButton.class).get(0).performClick();
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(AboutView.LIST[0].getLink(), browse.getDataString());

        ((View) text(drawer, "قوانین و مقررات").getParent()).performClick();
        AboutActivity rules = next(main, AboutActivity.class);
        assertNotNull(text(rules.getWindow().getDecorView(), information.getRules_text()));
    }

    @Test
    public void editProfileSavesNameThroughServerAndCloses() {
        ApiServer.User user = signIn();
        MainActivity main = launch();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = find(profile.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("Tester", name.getText().toString());

        name.setText("Ali Rezaei");
        find(profile.getWindow().getDecorView(), Button.class).get(0).performClick();
        idleUntil(profile::isFinishing);
        assertEquals("Ali Rezaei", user.profile.get("name").getAsString());
        assertEquals("Ali Rezaei", UserInstance.getUser(profile).getFullName());
        // The open main screen hears of it: its drawer shows the new name, with no sign-in entry.
        DrawerView drawer = find(main.mainView, DrawerView.class).get(0);
        idleUntil(() -> text(drawer, "Ali Rezaei") != null);
        assertEquals(View.GONE, text(drawer, "ورود / ثبت نام").getVisibility());
    }

    @Test
    public void editProfileRefusesNameUnderFourLetters() {
        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = find(profile.getWindow().getDecorView(), EditText.class).get(0);
        Button save = find(profile.getWindow().getDecorView(), Button.class).get(0);
        name.setText(" Ali ");
        save.performClick();
        assertNotNull(name.getError());
        // A sent request would have locked the form at once.
        assertTrue(save.isEnabled());
    }

    @Test
    public void shareListsTextAppsAndSendsShareTextWithReferral() throws Exception {
        signIn();
        launch();
        ComponentName chat = new ComponentName("org.chat", "org.chat.SendActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        RecyclerView grid = find(share.getWindow().getDecorView(), RecyclerView.class).get(0);
        idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chat, sent.getComponent());
        String shareText = UserInstance.getHandshake(share).getInformation().getShare_text();
        assertNotNull(shareText);
        assertEquals(shareText + "\n\nhttps://share.example/intro.html?ref=09120000000",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messagesListServerMessagesAndWelcomeAndClearUnreadMark() {
        signIn();
        launch();
        assertEquals(2, UserInstance.getUser(RuntimeEnvironment.getApplication()).getNew_messages());

        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = find(inbox.getWindow().getDecorView(), RecyclerView.class).get(0);
        idleUntil(() -> list.getChildCount() == 3);
        // Server messages, unread on first load, carry the star; the welcome entry comes last, read.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(65402636).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(65402636).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(65402636).getVisibility());
        assertNotNull(text(list.getChildAt(2), UserInstance.getHandshake(inbox).getInformation().getWelcome_text()));
        assertEquals(0, UserInstance.getUser(inbox).getNew_messages());
    }

    /**
     * Runs the start as the app does and returns the main screen it opens.
     */
    private static MainActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return next(launch, MainActivity.class);
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * The first text view under root whose text starts with the given text, or null.
     */
    private static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class))
            if (view.getText().toString().startsWith(text)) return view;
        return null;
    }
}
