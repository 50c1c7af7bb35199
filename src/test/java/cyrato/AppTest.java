package cyrato;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import cyrato.activity.DataListActivity;
import cyrato.activity.LaunchActivity;
import cyrato.activity.MagazineActivity;
import cyrato.activity.MainActivity;
import cyrato.adaptor.Adaptor;
import cyrato.instance.AppInstance;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.Rest;
import cyrato.lib.ui.bar.AppFooter;
import cyrato.model.Category;
import cyrato.model.Feed;
import cyrato.model.Magazine;
import cyrato.model.User;
import server.ApiServer;

import static org.junit.Assert.assertEquals;

/**
 * Runs each test against a fresh server stand-in on 127.0.0.1, with the app's route setting
 * pointed at it, as the start does; and the steps and view finders the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A text match for texts(): the shown text, trimmed, is the given one. Others in use:
     * String::startsWith, String::contains, each as match(shown text, given text).
     */
    public static final BiPredicate<String, String> IS = (shown, text) -> shown.trim().equals(text);

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(Rest.ROUTE_SETTING, server.route());
        // The host starts the providers the manifest declares.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Images on another host of the app's server (the reader's alert page) come from the
        // stand-in too. Picasso's singleton outlives a test, so the route is read per request.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer(request -> {
                Uri route = Uri.parse(System.getProperty(Rest.ROUTE_SETTING));
                if (request.uri == null || !request.uri.getScheme().startsWith("http")
                        || route.getAuthority().equals(request.uri.getAuthority())) return request;
                return request.buildUpon().setUri(request.uri.buildUpon().scheme(route.getScheme())
                        .encodedAuthority(route.getEncodedAuthority()).build()).build();
            }).build());
        } catch (IllegalStateException setByAnEarlierTest) {
            // Its transformer reads the route when a request is made.
        }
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

    /**
     * Asserts the activity the app started last from the given one is of the type.
     */
    public static void opened(Activity from, Class<? extends Activity> type) {
        assertEquals(type.getName(), Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Starts the app as the launcher does; returns the launch screen once its start has opened
     * the next screen.
     */
    public static LaunchActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idleUntil(() -> Shadows.shadowOf(launch).peekNextStartedActivity() != null);
        return launch;
    }

    /**
     * Starts the app as the launcher does and returns the main screen its start opens.
     */
    public static MainActivity mainScreen() {
        return next(launch(), MainActivity.class);
    }

    /**
     * Taps the footer cell of the item on the main screen.
     */
    public static void tab(MainActivity main, AppFooter.FooterItem item) {
        ViewGroup cells = (ViewGroup) ((ViewGroup) main.findViewById(99666202)).getChildAt(0);
        cells.getChildAt(item.ordinal()).performClick();
    }

    /**
     * Opens the list screen of the type and category, as the app's links set them.
     */
    public static DataListActivity dataList(DataListActivity.DataType type, Category category) {
        AppInstance.getInstance().setDataListType(type);
        AppInstance.getInstance().setCategory(category);
        return Robolectric.buildActivity(DataListActivity.class).setup().get();
    }

    /**
     * After the start, opens the magazine at the position of the all-magazines list, as a tap on
     * it does.
     */
    public static MagazineActivity openMagazine(int position) {
        launch();
        DataListActivity all = dataList(DataListActivity.DataType.CATEGORY, null);
        RecyclerView list = views(all.getWindow().getDecorView(), RecyclerView.class).get(0);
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
    public static void confirm() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Ids of the magazines or articles the list holds, in order.
     */
    public static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (Object item : ((Adaptor) list.getAdapter()).list)
            ids.add(item instanceof Feed ? ((Feed) item).getPost_id() : ((Magazine) item).getMagazines_id());
        return ids;
    }

    /**
     * The views of the type under the root, itself included, depth first in child order.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * The text views under the root, in the order of views(), whose shown text matches the given
     * one.
     */
    public static List<TextView> texts(View root, BiPredicate<String, String> match, String text) {
        List<TextView> found = new ArrayList<>();
        for (TextView view : views(root, TextView.class))
            if (match.test(view.getText().toString(), text)) found.add(view);
        return found;
    }

    /**
     * The first text view under the root whose shown text matches the given one, or null.
     */
    public static TextView text(View root, BiPredicate<String, String> match, String text) {
        List<TextView> found = texts(root, match, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The first text view on the activity's window whose text, trimmed, is the given one, or null.
     */
    public static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), IS, text);
    }
}
