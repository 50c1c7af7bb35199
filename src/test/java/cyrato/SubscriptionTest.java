package cyrato;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import cyrato.activity.MainActivity;
import cyrato.activity.PaymentActivity;
import cyrato.activity.SignActivity;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.instance.UserInstance;
import cyrato.view.drag.PreviewDrag;
import cyrato.view.drag.SubscriptionDrag;
import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: teaser panel, subscription panel with the server's packages, payment through the
 * gateway stand-in and back through the return link, voucher dialog.
 */
public class SubscriptionTest extends AppTest {

    @Test
    public void nonSubscriberGetsTeaserThenPackages() {
        signIn();
        MainActivity main = secondMainScreen();
        pass(600);
        assertTrue(main.dragChild instanceof PreviewDrag);
        // The teaser's picture opens the subscription panel.
        main.dragChild.getChildAt(2).performClick();
        assertTrue(main.dragChild instanceof SubscriptionDrag);
        pass(600);
        idleUntil(() -> text(main.dragChild, String::contains, "یک ساله") != null);
        assertNotNull(text(main.dragChild, String::contains, "یک ماهه"));
        assertNotNull(text(main.dragChild, String::contains, "سه ماهه"));
        // The last package is selected from the start and shows its final price.
        assertNotNull(text(main.dragChild, String::contains, "قیمت نهایی اشتراک\n200,000"));
    }

    /**
     * With five packages the last of the four boxes shown is selected; the panel attached once
     * more starts no purchase by itself.
     */
    @Test
    public void lastShownBoxIsSelectedAndReattachingBuysNothing() {
        for (int id = 4; id <= 5; id++) {
            JsonObject pack = server.seed.getAsJsonArray("packages").get(2).getAsJsonObject().deepCopy();
            pack.addProperty("package_id", String.valueOf(id));
            pack.addProperty("price_after_discount", id * 100000);
            server.seed.getAsJsonArray("packages").add(pack);
        }
        signIn();
        MainActivity main = mainScreen();
        View drag = main.showSliding(ViewManager.Type.Subscription);
        pass(600);
        idleUntil(() -> text(drag, String::contains, "قیمت نهایی اشتراک\n400,000") != null);

        ViewGroup panel = (ViewGroup) drag.getParent();
        panel.removeView(drag);
        panel.addView(drag);
        // A purchase would have begun at once, greying the buy button.
        assertTrue(text(drag, IS, "همین حالا عضو شوید!").isEnabled());
    }

    @Test
    public void subscriberGetsNoTeaser() {
        signIn().subscribed = true;
        MainActivity main = secondMainScreen();
        pass(600);
        assertNull(main.dragChild);
    }

    @Test
    public void guestIsSentToSignIn() {
        MainActivity main = mainScreen();
        tap(main.showSliding(ViewManager.Type.Subscription), "یک ماهه");
        pass(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        opened(main, SignActivity.class);
        assertTrue(server.payments.isEmpty());
    }

    @Test
    public void gatewayAnswersUnpaidAndTheAppShowsIt() throws Exception {
        signIn();
        MainActivity main = mainScreen();
        // A stale paid flag, which the refresh after the return must clear.
        UserInstance.setSubscription(main, true);
        ActivityController<PaymentActivity> payment = pay(main);
        // The browser's part: open the link, and hand its redirect back to the app.
        Intent browse = shadowOf(payment.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        HttpURLConnection gateway = (HttpURLConnection) new URL(browse.getDataString()).openConnection();
        gateway.setInstanceFollowRedirects(false);
        assertEquals(302, gateway.getResponseCode());
        payment.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(gateway.getHeaderField("Location"))));
        idleUntil(() -> !UserInstance.isSubscribed(main));
        assertNotNull(text(payment.get().getWindow().getDecorView(), String::contains, "پرداخت با مشکل مواجه شد"));
        assertEquals(25000, server.payments.get("1").get("amount").getAsLong());
    }

    @Test
    public void paidOnTheServerShowsSuccess() {
        ApiServer.User user = signIn();
        MainActivity main = mainScreen();
        ActivityController<PaymentActivity> payment = pay(main);
        // Only a test may make a user paid.
        user.subscribed = true;
        user.remain = 30;
        payment.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiServer.RETURN_LINK + "?status=success&payment=1")));
        idleUntil(() -> UserInstance.isSubscribed(main));
        assertEquals(30, UserInstance.getRemain(main));
        assertNotNull(text(payment.get().getWindow().getDecorView(), String::contains, "با موفقیت خریداری شد"));
    }

    @Test
    public void voucherDialog() {
        signIn();
        MainActivity main = mainScreen();
        View drag = main.showSliding(ViewManager.Type.Subscription);
        // The bar ticks the box, which routes the purchase through the dialog.
        text(drag, String::contains, "آیا کد تخفیف دارید").performClick();
        tap(drag, "یک ماهه");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        EditText code = views(window, EditText.class).get(0);
        View apply = ((ViewGroup) code.getParent()).getChildAt(1);

        apply.performClick();
        assertNotNull(code.getError());

        code.setText("NOPE");
        apply.performClick();
        idleUntil(() -> text(window, String::contains, "کد تخفیف معتبر نیست") != null);

        code.setText("OFF20");
        apply.performClick();
        idleUntil(() -> text(window, String::contains, "پرداخت آنلاین ( 20,000 تومان )") != null);
        assertNotNull(text(window, String::contains, "مبلغ 5,000 تومان"));
        pass(600);
        text(window, String::contains, "پرداخت آنلاین (").performClick();
        // The server records the payment before its reply opens the payment screen.
        idleUntil(() -> server.payments.containsKey("1") && shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(20000, server.payments.get("1").get("amount").getAsLong());
        assertFalse(dialog.isShowing());
    }

    /**
     * The main screen on its second start: the first one only counts the start.
     */
    private static MainActivity secondMainScreen() {
        mainScreen();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Buys the first package from the subscription panel and follows to the payment screen.
     */
    private static ActivityController<PaymentActivity> pay(MainActivity main) {
        tap(main.showSliding(ViewManager.Type.Subscription), "یک ماهه");
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PaymentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Waits for the packages in the panel and taps the named one's box.
     */
    private static void tap(View panel, String name) {
        pass(600);
        idleUntil(() -> text(panel, String::contains, name) != null);
        ((ViewGroup) text(panel, String::contains, name).getParent().getParent()).getChildAt(1).performClick();
    }

    /**
     * Moves the main looper's clock on, for the app's delayed posts and animations.
     */
    private static void pass(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
