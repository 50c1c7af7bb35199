package cyrato;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.Rest;
import cyrato.model.User;
import server.ApiServer;

/**
 * Runs each test against a fresh server stand-in on 127.0.0.1, with the app's route setting
 * pointed at it, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(Rest.ROUTE_SETTING, server.route());
        // The host starts the providers the manifest declares.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs a user in as validateSMS leaves one: known to the server by its token, stored by the
     * app. Returns the server's record, which a test alone may set paid.
     */
    protected ApiServer.User signIn() {
        ApiServer.User user = new ApiServer.User();
        user.phone_number = "09120000000";
        user.username = "Tester";
        server.users.put(user.phone_number, user);
        server.tokens.put("test-token", user);
        Context context = RuntimeEnvironment.getApplication();
        UserInstance.setToken("test-token", context);
        UserInstance.setUser(Application.GSON.fromJson(Application.GSON.toJson(user), User.class), context);
        return user;
    }

    /**
     * Runs the main looper, where the network replies land, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The activity the app started last from the given one.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        idleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("started " + intent.getComponent());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
