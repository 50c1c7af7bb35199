package cyrato;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cyrato.activity.LaunchActivity;
import cyrato.activity.MainActivity;
import cyrato.activity.SignActivity;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.ui.AppAvatar;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.view.main.ProfilePage;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile tab of the main screen as the launch screen opens it, for a guest and a signed-in
 * user; the minute poll of the subscription state and a server logout reply.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTabTest extends AppTest {

    private static final String GUEST = "کاربر مهمان", SIGN_IN = "ورود / ثبت نام", EXIT = "خروج از حساب کاربری",
            BUY = "خرید اشتراک", UPGRADE = "ارتقاء اشتراک";

    private final Context context = RuntimeEnvironment.getApplication();
    private LaunchActivity launch;
    private MainActivity main;
    private ProfilePage page;

    @Test
    public void guestSeesSignInEntryOnly() {
        open();
        assertShown(GUEST);
        assertShown(SIGN_IN);
        assertNull(visible(page, EXIT));
        assertNull(visible(page, "پروفایل کاربری"));

        // A guest's avatar opens no picker; the sign-in row opens the sign screen.
        avatar().performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        ((View) visible(page, SIGN_IN).getParent()).performClick();
        opened(main, SignActivity.class);
    }

    @Test
    public void signedInChangesAvatar() throws Exception {
        ApiServer.User user = signIn();
        open();
        assertShown("Tester\n09120000000");
        assertShown(EXIT);
        assertNull(visible(page, SIGN_IN));

        avatar().performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(context.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idleUntil(() -> user.avatar != null && user.avatar.equals(UserInstance.getUser(context).getAvatar()));

        assertTrue(user.avatar, user.avatar.startsWith(server.route() + "uploads/"));
        // Picasso batches its results for 200 ms of the host's clock.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shownImage() != null && shownImage().getPixel(32, 32) == Color.RED;
        });
    }

    @Test
    public void logoutReturnsToLaunchAsGuest() {
        signIn();
        open();
        ((View) visible(page, EXIT).getParent()).performClick();
        // The dialog wires its buttons when its show message runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
        assertEquals(BaseActivity.RESULT_EXIT, shadowOf(main).getResultCode());
        assertTrue(UserInstance.isEmpty(context));

        shadowOf(launch).receiveResult(new Intent(launch, MainActivity.class), BaseActivity.RESULT_EXIT, null);
        main = next(launch, MainActivity.class);
        assertNull(main.user);
    }

    /**
     * The main screen asks isSubscribed once a minute and shows the new state on the profile tab.
     */
    @Test
    public void subscriptionStatePolledEveryMinute() {
        ApiServer.User user = signIn();
        open();
        assertShown(BUY);
        // Only a test may make a user paid on the server stand-in.
        user.subscribed = true;
        user.remain = 25;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        idleUntil(() -> visible(page, UPGRADE + " (25)") != null);
        assertTrue(UserInstance.isSubscribed(context));
        assertEquals(25, UserInstance.getRemain(context));
    }

    @Test
    public void serverLogoutReplySignsOut() {
        signIn();
        open();
        server.tokens.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        idleUntil(main::isFinishing);
        assertTrue(UserInstance.isEmpty(context));
        assertEquals(BaseActivity.RESULT_EXIT, shadowOf(main).getResultCode());
    }

    /**
     * Starts the app at its launch screen and opens the profile tab of the main screen.
     */
    private void open() {
        launch = launch();
        main = next(launch, MainActivity.class);
        main.mainView.selectPage(AppFooter.FooterItem.PROFILE);
        page = views(main.mainView, ProfilePage.class).get(0);
    }

    private void assertShown(String text) {
        assertNotNull(text, visible(page, text));
    }

    private View avatar() {
        return ((ViewGroup) views(page, AppAvatar.class).get(0)).getChildAt(0);
    }

    private Bitmap shownImage() {
        Object drawable = views(page, AppAvatar.class).get(0).getImage().getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * The first text view under the root whose text contains the given text, shown: it and every
     * view up to the root VISIBLE; or null.
     */
    private static TextView visible(View root, String text) {
        for (TextView view : texts(root, String::contains, text)) {
            View up = view;
            while (up != root && up.getVisibility() == View.VISIBLE) up = (View) up.getParent();
            if (up.getVisibility() == View.VISIBLE) return view;
        }
        return null;
    }
}
