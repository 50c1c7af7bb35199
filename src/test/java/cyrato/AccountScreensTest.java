/*
 * Tests the account screens against the ApiServer that AppTest starts for each test. Most tests
 * start the app through mainScreen or build a screen directly with Robolectric, then tap views
 * found by type or shown text. Because server replies land on the main looper, they wait with
 * idleUntil before asserting. opened and next take the last started intent off the queue, so each
 * tap is checked against the screen it opened.
 */
package cyrato;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cyrato.activity.AboutActivity;
import cyrato.activity.DataListActivity;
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
        MainActivity main = mainScreen();
        // get(0) takes the first DrawerView found depth first under the main view.
        DrawerView drawer = views(main.mainView, DrawerView.class).get(0);

        // startsWith matches a shown text that begins with the entry's label, even when more text
        // follows it.
        text(drawer, String::startsWith, "ورود / ثبت نام").performClick();
        // opened consumes the started intent, so the next check sees only the intent started by
        // the category tap.
        opened(main, SignActivity.class);

        Category category = UserInstance.getCategories(main)[0];
        text(drawer, String::startsWith, category.getMcategory_name()).performClick();
        opened(main, DataListActivity.class);
        // The tap leaves the chosen category and list type in the AppInstance singleton, the same
        // values dataList in AppTest sets before opening the list.
        assertEquals(category.getMcategory_name(), AppInstance.getInstance().getCategory().getMcategory_name());
        assertEquals(DataListActivity.DataType.CATEGORY, AppInstance.getInstance().getDataListType());
    }

    @Test
    public void aboutAndRulesShowHandshakeTextsAndSocialLinks() {
        MainActivity main = mainScreen();
        DrawerView drawer = views(main.mainView, DrawerView.class).get(0);
        Handshake information = UserInstance.getHandshake(main).getInformation();

        ((View) text(drawer, String::startsWith, "درباره ما").getParent()).performClick();
        // next builds the activity from the started intent. Both entries open AboutActivity, and
        // the intent decides whether it shows the about text or the rules text.
        AboutActivity about = next(main, AboutActivity.class);
        assertNotNull(text(about.getWindow().getDecorView(), String::startsWith, information.getAbout_text()));
        View page = views(about.getWindow().getDecorView(), NestedScrollView.class).get(0);
        views(page, AppButton.class).get(0).performClick();
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The first AppButton in the scrolling page opens the first entry of AboutView.LIST as an
        // ACTION_VIEW intent.
        assertEquals(AboutView.LIST[0].getLink(), browse.getDataString());

        ((View) text(drawer, String::startsWith, "قوانین و مقررات").getParent()).performClick();
        AboutActivity rules = next(main, AboutActivity.class);
        assertNotNull(text(rules.getWindow().getDecorView(), String::startsWith, information.getRules_text()));
    }

    @Test
    public void editProfileSavesNameThroughServerAndCloses() {
        // The returned server record lets the test check what the server stored after the save.
        ApiServer.User user = signIn();
        MainActivity main = mainScreen();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = views(profile.getWindow().getDecorView(), EditText.class).get(0);
        // signIn gives the user a username and no name, so the field shows "Tester".
        assertEquals("Tester", name.getText().toString());

        name.setText("Ali Rezaei");
        views(profile.getWindow().getDecorView(), Button.class).get(0).performClick();
        // The activity finishes only after the server's reply is handled, so the test waits for
        // that before checking.
        idleUntil(profile::isFinishing);
        assertEquals("Ali Rezaei", user.profile.get("name").getAsString());
        // The save updates both the server's record and the user stored on the device.
        assertEquals("Ali Rezaei", UserInstance.getUser(profile).getFullName());
        // The open main screen hears of it: its drawer shows the new name, with no sign-in entry.
        DrawerView drawer = views(main.mainView, DrawerView.class).get(0);
        // Polls because the open drawer changes only after the looper runs.
        idleUntil(() -> text(drawer, String::startsWith, "Ali Rezaei") != null);
        assertEquals(View.GONE, text(drawer, String::startsWith, "ورود / ثبت نام").getVisibility());
    }

    @Test
    public void editProfileRefusesNameUnderFourLetters() {
        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = views(profile.getWindow().getDecorView(), EditText.class).get(0);
        Button save = views(profile.getWindow().getDecorView(), Button.class).get(0);
        // Trims to "Ali", three letters, one under the minimum.
        name.setText(" Ali ");
        save.performClick();
        assertNotNull(name.getError());
        // A sent request would have locked the form at once.
        assertTrue(save.isEnabled());
    }

    @Test
    public void shareListsTextAppsAndSendsShareTextWithReferral() throws Exception {
        signIn();
        mainScreen();
        ComponentName chat = new ComponentName("org.chat", "org.chat.SendActivity");
        // ACTION_SEND with text/plain, so the package manager returns this activity to the share
        // grid's query.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        RecyclerView grid = views(share.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Exactly one cell: the registered activity is the only app that answers the query.
        idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chat, sent.getComponent());
        String shareText = UserInstance.getHandshake(share).getInformation().getShare_text();
        assertNotNull(shareText);
        // The share text, a blank line, then the referral link, whose ref value is the phone
        // number signIn stores.
        assertEquals(shareText + "\n\nhttps://share.example/intro.html?ref=09120000000",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messagesListServerMessagesAndWelcomeAndClearUnreadMark() {
        signIn();
        mainScreen();
        // The count comes from the signed-in user after the start.
        assertEquals(2, UserInstance.getUser(RuntimeEnvironment.getApplication()).getNew_messages());

        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = views(inbox.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Three rows: two server messages followed by the welcome entry.
        idleUntil(() -> list.getChildCount() == 3);
        // Server messages, unread on first load, carry the star; the welcome entry comes last, read.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(65402636).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(65402636).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(65402636).getVisibility());
        assertNotNull(text(list.getChildAt(2), String::startsWith, UserInstance.getHandshake(inbox).getInformation().getWelcome_text()));
        // Opening the inbox sets the stored unread count to 0.
        assertEquals(0, UserInstance.getUser(inbox).getNew_messages());
    }
}
