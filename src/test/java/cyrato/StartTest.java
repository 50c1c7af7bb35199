package cyrato;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cyrato.activity.LaunchActivity;
import cyrato.activity.MainActivity;
import cyrato.lib.Lang;
import cyrato.lib.instance.UserInstance;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    /**
     * Signed in: handshake, categories, profile and subscription are stored, then the main screen
     * shows the home tab filled from the server.
     */
    @Test
    public void signedInReachesFilledMainScreen() {
        ApiServer.User user = signIn();
        user.username = "Renamed";
        user.subscribed = true;
        user.remain = 12;
        MainActivity main = mainScreen();
        assertEquals("علمی", UserInstance.getCategories(main)[0].getMcategory_name());
        assertEquals("Renamed", UserInstance.getUser(main).getUsername());
        assertEquals(12, UserInstance.getRemain(main));
        assertTrue(UserInstance.isSubscribed(main));
        idleUntil(() -> text(main.getWindow().getDecorView(), String::contains, "هوش مصنوعی در خانه") != null);
    }

    /**
     * A newer last_version shows the update dialog: skipping it goes on to the main screen, a
     * forced one's button closes the app.
     */
    @Test
    public void newerVersionShowsUpdateDialog() {
        server.lastVersion = BuildConfig.VERSION_CODE + 1;
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        click(DialogInterface.BUTTON_NEUTRAL);
        next(launch, MainActivity.class);

        server.forceUpdate = true;
        LaunchActivity forced = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(forced.isFinishing());
    }

    /**
     * With the server down the no-connection dialog shows; its Retry goes on once the server is up.
     */
    @Test
    public void retryAfterConnectionFailure() throws Exception {
        int port = server.getPort();
        server.stop();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleUntil(StartTest::dialogShowing);
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), String::contains, Lang.PROMPT_INTERNET.toString()));
        server = ApiServer.start(port);
        click(DialogInterface.BUTTON_POSITIVE);
        next(launch, MainActivity.class);
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * Waits for the dialog the app shows and clicks its button.
     */
    private static void click(int button) {
        idleUntil(() -> dialogShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).hasOnClickListeners());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }
}
