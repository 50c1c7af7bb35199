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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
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
        // The broadcast manager outlives a test and would hold the last test's application.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /**
     * The request queue outlives a test: replies still in flight are delivered here, not in the
     * next test, before the server stops.
     */
    @After
    public void stopServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000, quiet = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < Math.min(end, quiet)) {
            if (!Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                } catch (RuntimeException ignored) {
                    // The test is over: its screens may be gone.
                }
                quiet = System.currentTimeMillis() + 300;
            }
            Thread.sleep(10);
        }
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
