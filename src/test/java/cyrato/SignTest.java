/*
 * Registers and logs in by phone through SignActivity's own controls, then checks the server's
 * `users`, `pending` and `tokens` maps and what `UserInstance` stored. A page is named by its
 * primary button's text; `field` finds an input by id on that button's parent, so the same id
 * resolves on the right card. `codeFor` presses a page's button and waits until the screen fills a
 * 4-character code into the verify field. `pendingCode` reads the code the server keeps for the
 * token the app now holds. Every test calls `start` first, because `button` and `field` read
 * `activity`.
 */
package cyrato;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cyrato.activity.SignActivity;
import cyrato.lib.instance.UserInstance;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register and log in by phone against the server stand-in, through the sign screen's own fields
 * and buttons. The stand-in's SMS code comes back in its reply and the screen fills it in.
 */
public class SignTest extends AppTest {

    // The sign screen's input ids.
    private static final int NAME = 534068, PHONE = 531468, VERIFY = 539468;
    /**
     * Button texts that identify each page: register, login, and the verification step.
     */
    private static final String REGISTER = "ثبت نام", LOGIN = "ورود به حساب کاربری", VERIFY_BUTTON = "نهایی سازی";

    private final Context context = RuntimeEnvironment.getApplication();
    private SignActivity activity;

    @Test
    public void registerSignsInWithGiftAndSubscriptionState() {
        start();
        type(REGISTER, NAME, "Sara Ahmadi");
        type(REGISTER, PHONE, "09121234567");
        String code = codeFor(REGISTER);
        assertEquals(pendingCode(), code);

        button(VERIFY_BUTTON).performClick();
        idleUntil(activity::isFinishing);

        // The server keys users by phone number, so this is the account the registration created.
        ApiServer.User user = server.users.get("09121234567");
        assertEquals("Sara Ahmadi", user.username);
        assertTrue("gift recorded", user.subscribe_gift > 0);
        // The token the app stored must map on the server to this same user object.
        assertEquals(user, server.tokens.get(UserInstance.getToken(context)));
        assertEquals("Sara Ahmadi", UserInstance.getUser(context).getUsername());
        assertFalse(UserInstance.isSubscribed(context));
    }

    @Test
    public void loginSignsInWithServerSubscriptionState() {
        // The user is seeded before the screen starts, so the login finds an existing account
        // whose subscription and remaining count the app must copy.
        ApiServer.User user = new ApiServer.User();
        user.phone_number = "09351112233";
        user.username = "Reza";
        user.subscribed = true;
        user.remain = 40;
        server.users.put(user.phone_number, user);
        start();
        // Switches from the register page to the login page.
        button("حساب کاربری دارم").performClick();

        type(LOGIN, PHONE, "09351112233");
        // The code is not needed here, only the wait until the screen has filled it.
        codeFor(LOGIN);
        button(VERIFY_BUTTON).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(user, server.tokens.get(UserInstance.getToken(context)));
        assertEquals("09351112233", UserInstance.getUser(context).getPhone_number());
        assertTrue(UserInstance.isSubscribed(context));
        assertEquals(40, UserInstance.getRemain(context));
    }

    /**
     * Name of 4+ letters, an 11-digit phone starting 09 and a 4-digit code: anything else marks
     * its field and sends nothing.
     */
    @Test
    public void badInputMarksTheFieldAndSendsNothing() {
        start();
        // Rejects, in order, a 3-letter name, a 10-digit phone and a phone starting with 08.
        type(REGISTER, NAME, "Ali");
        type(REGISTER, PHONE, "09121234567");
        assertRejected(REGISTER, NAME);
        type(REGISTER, NAME, "Ali Rezaei");
        type(REGISTER, PHONE, "0912123456");
        assertRejected(REGISTER, PHONE);
        type(REGISTER, PHONE, "08121234567");
        assertRejected(REGISTER, PHONE);
        // An empty `pending` map proves that none of the rejected clicks reached the server.
        assertTrue(server.pending.isEmpty());

        type(REGISTER, PHONE, "09121234567");
        codeFor(REGISTER);
        // A 3-digit code fails the local check, so no token is issued.
        type(VERIFY_BUTTON, VERIFY, "123");
        button(VERIFY_BUTTON).performClick();
        assertNotNull(field(VERIFY_BUTTON, VERIFY).getError());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        start();
        type(REGISTER, NAME, "Sara Ahmadi");
        type(REGISTER, PHONE, "09121234567");
        String code = codeFor(REGISTER);
        // Chooses a code that is sure to differ from the real one, whatever the server generated.
        type(VERIFY_BUTTON, VERIFY, code.equals("0000") ? "1111" : "0000");
        button(VERIFY_BUTTON).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("کد وارد شده صحیح نیست"));
        assertFalse(activity.isFinishing());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void resendCodeSendsTheEnteredPhone() {
        start();
        type(REGISTER, NAME, "Sara Ahmadi");
        type(REGISTER, PHONE, "09121234567");
        codeFor(REGISTER);

        // The resend button is offered after a 60 second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        button("ارسال مجدد کد تایید").performClick();
        // Resending adds a second pending entry, and the field must then hold the code for the
        // token the app holds after the resend.
        idleUntil(() -> server.pending.size() == 2 && field(VERIFY_BUTTON, VERIFY).getText().toString().equals(pendingCode()));
        // Each pending entry stores the phone at index 0, the name at 1 and the code at 2.
        for (String[] sign : server.pending.values()) {
            assertEquals("09121234567", sign[0]);
            assertEquals("Sara Ahmadi", sign[1]);
        }
    }

    private void start() {
        activity = Robolectric.buildActivity(SignActivity.class).setup().get();
    }

    /**
     * Sends the page of the given primary button and waits for the SMS code the screen fills in.
     */
    private String codeFor(String page) {
        button(page).performClick();
        idleUntil(() -> field(VERIFY_BUTTON, VERIFY).length() == 4);
        return field(VERIFY_BUTTON, VERIFY).getText().toString();
    }

    /**
     * The code the server keeps for the sign-in whose token the app holds, or "".
     */
    private String pendingCode() {
        // `String.valueOf` turns a missing token into the key "null" instead of passing null to
        // `get`.
        String[] sign = server.pending.get(String.valueOf(UserInstance.getToken(context)));
        return sign == null ? "" : sign[2];
    }

    private void assertRejected(String page, int id) {
        // The old error is cleared first, so only this click can set the one asserted below.
        field(page, id).setError(null);
        button(page).performClick();
        assertNotNull(field(page, id).getError());
    }

    private void type(String page, int id, String text) {
        field(page, id).setText(text);
    }

    /**
     * The input with the id on the card of the page whose primary button has the text.
     */
    private EditText field(String page, int id) {
        // The lookup is scoped to the button's card, so an id is matched only among that page's
        // inputs.
        return ((View) button(page).getParent()).findViewById(id);
    }

    private Button button(String text) {
        // Takes the first Button under the window with exactly this text; the assertion's message
        // names any text that was not found.
        Button found = views(activity.getWindow().getDecorView(), Button.class).stream()
                .filter(button -> text.equals(button.getText().toString())).findFirst().orElse(null);
        assertNotNull(text, found);
        return found;
    }
}
