package cyrato;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cyrato.activity.LaunchActivity;
import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;
import cyrato.lib.oracle.Rest;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: Rest's reply mapping through the app's Api proxy, RelativeParams
 * rules with anchors, and the Jalali dates the app shows.
 */
public class RestTest extends AppTest {

    private Context context;
    private Api api;

    @Before
    public void bind() {
        context = RuntimeEnvironment.getApplication();
        api = BaseActivity.oracle(context, Api.class);
    }

    /**
     * A reply's data reaches onResult, a failure's message onError, and a logout reply signs
     * the stored user out without a callback.
     */
    @Test
    public void repliesReachTheirCallbacks() {
        Calls result = new Calls(), error = new Calls(), logout = new Calls();
        api.getMagazineCategories(result);
        Magazine missing = new Magazine();
        missing.setMagazines_id("missing");
        api.getMagazine(error, missing);
        idleUntil(() -> result.list.size() == 2 && error.list.size() == 2);
        assertEquals("before", result.list.get(0));
        assertTrue(result.list.get(1).startsWith("result {\"data\":{\"mcategories\":["));
        assertEquals(Arrays.asList("before", "error مورد درخواستی یافت نشد"), error.list);

        signIn();
        server.tokens.clear();
        api.getUser(logout);
        idleUntil(() -> UserInstance.getUser(context) == null);
        assertNull(UserInstance.getToken(context));
        assertEquals(Arrays.asList("before"), logout.list);
    }

    /**
     * Server down and device offline both end in onConnection (offline before sending anything);
     * a cancelled call fires nothing, even when its reply arrives.
     */
    @Test
    public void connectionFailuresAndCancel() throws Exception {
        Calls canceled = new Calls(), later = new Calls(), down = new Calls(), offline = new Calls();
        Rest rest = api.getMagazineCategories(canceled);
        rest.cancel();
        api.getMagazineCategories(later);
        idleUntil(() -> later.list.size() == 2);
        Thread.sleep(300);
        idleUntil(() -> true);
        assertTrue(rest.isCanceled());
        assertEquals(Arrays.asList("before"), canceled.list);

        server.stop();
        api.getMagazineCategories(down);
        idleUntil(() -> down.list.size() == 2);
        assertEquals(Arrays.asList("before", "connection"), down.list);

        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        api.getMagazineCategories(offline);
        assertEquals(Arrays.asList("connection"), offline.list);
    }

    /**
     * The wait dialog's text sits RIGHT_OF the spinner: {CENTER_VERTICAL, RIGHT_OF, PROGRESS}
     * takes the id after RIGHT_OF as its anchor, not as a verb.
     */
    @Test
    public void relativeRulesTakeAnchors() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.showWait();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ProgressBar progress = views(dialog.getWindow().getDecorView(), ProgressBar.class).get(0);
        TextView text = views((View) progress.getParent(), TextView.class).get(0);
        int[] rules = ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRules();
        assertEquals(progress.getId(), rules[RelativeLayout.RIGHT_OF]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_VERTICAL]);
        idleUntil(() -> progress.getRight() > 0);
        assertEquals(progress.getRight() + ((RelativeLayout.LayoutParams) progress.getLayoutParams()).rightMargin, text.getLeft());
    }

    /**
     * Shown dates are Jalali: Nowruz, the 30th of Esfand of leap years, the first 30-day month.
     */
    @Test
    public void datesShowJalali() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("1400-01-01", activity.formatDate("2021-03-21"));
        assertEquals("1399-12-30", activity.formatDate("2021-03-20"));
        assertEquals("1401-12-29", activity.formatDate("2023-03-20"));
        assertEquals("1403-01-01", activity.formatDate("2024/03/20"));
        assertEquals("1403-12-30 10:00:00", activity.formatDate("2025-03-20 10:00:00"));
        assertEquals("1399-07-01", activity.formatDate("2020-09-22"));
        assertEquals("1357-11-22", activity.formatDate("1979-02-11"));
    }

    /**
     * Records the callbacks in order.
     */
    private static class Calls implements ResultInterface {
        final List<String> list = new ArrayList<>();

        public void onBefore() { list.add("before"); }

        public void onRetry() { list.add("retry"); }

        public void onConnection() { list.add("connection"); }

        public void onResult(String result) { list.add("result " + result); }

        public void onError(String error) { list.add("error " + error); }
    }
}
