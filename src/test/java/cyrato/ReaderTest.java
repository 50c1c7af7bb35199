/*
 * Tests the page reader reached from a magazine's edition labels. It covers the guest preview with
 * its alert page, a subscriber's full read with zoom, thumbnails and resuming, the option buttons,
 * and saving, reading offline and removing editions. It also checks the saved icon after a turn,
 * emptying the offline list, and the order in which back closes panels, drawer and screens.
 * Helpers find pages by view id, send taps and two-finger pinches through dispatchTouchEvent, and
 * advance the main looper in small steps. Image loads and slide animations only finish as that
 * clock moves.
 */
package cyrato;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import cyrato.activity.DataListActivity;
import cyrato.activity.MagazineActivity;
import cyrato.activity.MainActivity;
import cyrato.activity.ReaderActivity;
import cyrato.instance.AppInstance;
import cyrato.instance.DownloadInstance;
import cyrato.lib.activity.ViewManager;
import cyrato.lib.Lang;
import cyrato.lib.ui.button.AppButton;
import cyrato.model.Content;
import cyrato.view.drag.SubscriptionDrag;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReaderTest extends AppTest {

    @Test
    public void guestGetsPreviewAndAlertPageWhoseTapOpensSubscription() {
        MagazineActivity magazine = openMagazine(0);
        ReaderActivity reader = read(magazine, "پیش نمایش فارسی");
        // One free page of four, then the alert page.
        assertEquals(2, pager(reader).getAdapter().getCount());
        // The indicator reads position over page count, so the preview starts on page one of two.
        assertNotNull(text(reader, "1/2"));

        tap(page(reader, 1));
        // Tapping the alert page closes the reader at once.
        assertTrue(reader.isFinishing());
        // The magazine screen gets the reader's result code by hand. Its reaction is to show the
        // subscription panel as its drag child.
        Shadows.shadowOf(magazine).receiveResult(reader.getIntent(), Shadows.shadowOf(reader).getResultCode(), null);
        assertTrue(magazine.dragChild instanceof SubscriptionDrag);
    }

    @Test
    public void subscriberReadsEveryPageZoomsAndResumesAtLastPage() {
        // Marking the server user as subscribed before opening the magazine makes the reader
        // receive all four pages.
        signIn().subscribed = true;
        MagazineActivity magazine = openMagazine(0);
        ReaderActivity reader = read(magazine, "نسخه فارسی");
        assertEquals(4, pager(reader).getAdapter().getCount());

        PhotoView first = page(reader, 0);
        // mapRadius(1) gives the matrix's scale: a matrix that doubles the image maps radius 1 to
        // 2. So a larger value after the pinch means the page zoomed in.
        float unzoomed = first.getImageMatrix().mapRadius(1);
        pinch(first);
        assertTrue(first.getImageMatrix().mapRadius(1) > unzoomed);
        // Zooming in also hides the floating button, or starts hiding it.
        assertTrue(views(reader.getWindow().getDecorView(), FloatingActionButton.class).get(0).isOrWillBeHidden());

        // A page tap shows the thumbnails; a thumbnail turns to its page.
        tap(first);
        RecyclerView thumbnails = views(reader.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Thumbnails are bound only after layout, so the holder for position 2 may not exist right
        // after the tap.
        idleUntil(() -> thumbnails.findViewHolderForAdapterPosition(2) != null);
        thumbnails.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Thumbnail 2 turns the pager to index 2, which the indicator shows as 3/4.
        assertEquals(2, pager(reader).getCurrentItem());
        assertNotNull(text(reader, "3/4"));

        reader.finish();
        ReaderActivity again = read(magazine, "نسخه فارسی");
        // A second reader for the same edition opens on index 2, where the first one was closed,
        // rather than at the start.
        assertEquals(2, pager(again).getCurrentItem());
        assertNotNull(text(again, "3/4"));
    }

    @Test
    public void optionsOpenSponsorFavouriteShareAndOtherLanguage() {
        ApiServer.User user = signIn();
        MagazineActivity magazine = openMagazine(0);
        ReaderActivity reader = read(magazine, "پیش نمایش فارسی");

        // Lets 400 ms of delayed main-thread work run before the sponsor link is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        text(reader, "● مشاهده اسپانسر").performClick();
        // The sponsor link starts an intent whose data is the server's sponsor image address for
        // magazine 101.
        assertEquals(server.route() + "images/sponsor_101.png", Shadows.shadowOf(reader).getNextStartedActivity().getDataString());

        option(reader, 1).performClick();
        // The server records the favourite before its reply reaches the reader.
        idleUntil(() -> user.favorites.contains("101") && Shadows.shadowOf(reader).getResultCode() == ReaderActivity.RESULT_OK);
        // The reader reports RESULT_OK once the favourite reply has been handled.
        assertEquals(ReaderActivity.RESULT_OK, Shadows.shadowOf(reader).getResultCode());

        option(reader, 3).performClick();
        Intent chooser = Shadows.shadowOf(reader).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("magazine_id=101"));

        // The language option closes this reader rather than switching pages in place.
        option(reader, 0).performClick();
        assertTrue(reader.isFinishing());
        // Handing back the result intent too, not just the code, is what makes the magazine screen
        // open the other language.
        Shadows.shadowOf(magazine).receiveResult(reader.getIntent(), Shadows.shadowOf(reader).getResultCode(), Shadows.shadowOf(reader).getResultIntent());
        ReaderActivity english = next(magazine, ReaderActivity.class);
        // The new reader shows the English content, and its preview also has two pages.
        assertTrue(AppInstance.getInstance().getContent().isEnglish());
        assertNotNull(text(english, "1/2"));
    }

    @Test
    public void savedMagazineReadsOfflineAndIsRemoved() throws Exception {
        // A guest saves a paid magazine's preview: its free page and the alert page.
        save(0, "پیش نمایش فارسی");
        // With the server stopped, everything after this must come from files already on disk.
        server.stop();
        DataListActivity list = dataList(DataListActivity.DataType.OFFLINE, null);
        Content pages = DownloadInstance.getAll(list).get(0).getPersian();
        assertEquals(2, pages.getSize());
        assertTrue(pages.getContent(1).isAlert());
        // The alert page is saved as a file too, so the offline preview keeps both of its pages.
        assertTrue(new File(pages.getContent(1).getPath()).exists());
        // The saved first page is made smaller than the served one, to tell where a page comes from.
        File saved = new File(pages.getContent(0).getPath());
        ImageIO.write(new BufferedImage(12, 16, BufferedImage.TYPE_INT_RGB), "png", saved);

        RecyclerView grid = views(list.getWindow().getDecorView(), RecyclerView.class).get(0);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first grid item opens the reader for that saved edition.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(2000882).performClick();
        ReaderActivity offline = next(list, ReaderActivity.class);
        assertEquals(2, pager(offline).getAdapter().getCount());
        // Width 12 is the image written above, so the page came from the saved file and not from
        // the network.
        assertEquals(12, page(offline, 0).getDrawable().getIntrinsicWidth());

        // On an edition that is already saved, the save option removes it after confirmation. The
        // page file and the download entry both go.
        option(offline, 2).performClick();
        confirm();
        assertFalse(saved.exists());
        assertEquals(0, DownloadInstance.getAll(offline).size());
    }

    /**
     * A saved edition's add button shows it as saved, also once the reader turns and rebuilds its
     * buttons; the finished download holds on to none of its page loads.
     */
    @Test
    public void savedIconSurvivesRotation() throws Exception {
        save(3, "نسخه رایگان فارسی");
        // The private static list is read by reflection. It must be empty once the download
        // finishes.
        Field targets = DownloadInstance.class.getDeclaredField("targets");
        targets.setAccessible(true);
        assertTrue(((List<?>) targets.get(null)).isEmpty());

        ReaderActivity reader = read(openMagazine(3), "نسخه رایگان فارسی");
        Configuration turned = new Configuration(reader.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The turn is simulated by calling onConfigurationChanged with a landscape copy of the
        // current configuration. The activity itself is not recreated.
        reader.onConfigurationChanged(turned);
        ImageView add = option(reader, 2).findViewById(AppButton.IMAGE);
        // The add button's image must come from R.drawable.ic_add_primary, checked by the resource
        // id the shadow drawable records.
        assertEquals(R.drawable.ic_add_primary, Shadows.shadowOf(add.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteAllEmptiesOfflineList() {
        save(3, "نسخه رایگان فارسی");
        DataListActivity list = dataList(DataListActivity.DataType.OFFLINE, null);
        RecyclerView grid = views(list.getWindow().getDecorView(), RecyclerView.class).get(0);
        assertEquals(1, grid.getAdapter().getItemCount());

        // The floating button deletes every saved edition after confirmation.
        views(list.getWindow().getDecorView(), FloatingActionButton.class).get(0).performClick();
        confirm();
        assertEquals(0, grid.getAdapter().getItemCount());
        // Afterwards the grid is empty, the db file under the files directory is gone, and the
        // download list is empty.
        assertFalse(new File(list.getFilesDir(), "db").exists());
        assertEquals(0, DownloadInstance.getAll(list).size());
    }

    @Test
    public void backClosesOptionsPanelAndDrawerThenAsksToExit() {
        MagazineActivity magazine = openMagazine(3);
        ReaderActivity reader = read(magazine, "نسخه رایگان فارسی");
        // The page tap opens the options. The first back only closes them, and the second back
        // finishes the reader.
        tap(page(reader, 0));
        reader.onBackPressed();
        assertFalse(reader.isFinishing());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());

        MainActivity main = mainScreen();
        SlidingUpPanelLayout panel = views(main.getWindow().getDecorView(), SlidingUpPanelLayout.class).get(0);
        // The panel slides open over frames, so the state is read only after frames has run them.
        main.showSliding(ViewManager.Type.Subscription);
        frames(main);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        main.onBackPressed();
        frames(main);
        // Back collapses an expanded panel instead of leaving the screen.
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        DrawerLayout drawer = views(main.getWindow().getDecorView(), DrawerLayout.class).get(0);
        main.mainView.openDrawer();
        frames(main);
        // The drawer opens from the right edge.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        // Closing the drawer with back must not raise the exit prompt as well.
        assertNull(text(main, Lang.EXIT_ACCEPT.toString()));

        main.onBackPressed();
        // Only a back press with nothing open raises the exit prompt, and accepting it finishes
        // the main screen.
        idleUntil(() -> text(main, Lang.EXIT_ACCEPT.toString()) != null);
        text(main, Lang.EXIT_ACCEPT.toString()).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Saves the edition of the magazine at the position from its reader, as the add button does.
     */
    private static void save(int position, String edition) {
        ReaderActivity reader = read(openMagazine(position), edition);
        // The save option is at index 2, and it asks for confirmation before downloading.
        option(reader, 2).performClick();
        confirm();
        // Waits until the latest toast is the save success message, which appears only after every
        // page is stored.
        idleUntil(() -> "مجله با موفقیت ذخیره شد!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs a second of frames: the host draws nothing, so the scroll step of a draw pass (where
     * panels and drawers slide) is taken here.
     */
    private static void frames(Activity activity) {
        // Sixty steps of 16 ms advance about 960 ms of looper time.
        for (int frame = 0; frame < 60; frame++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll runs on every view in the window, so any view that is sliding takes
            // its next step.
            views(activity.getWindow().getDecorView(), View.class).forEach(View::computeScroll);
        }
    }

    private static ReaderActivity read(MagazineActivity magazine, String edition) {
        // Tapping an edition's label starts the reader for that edition.
        text(magazine, edition).performClick();
        return next(magazine, ReaderActivity.class);
    }

    private static ViewPager pager(ReaderActivity reader) {
        return views(reader.getWindow().getDecorView(), ViewPager.class).get(0);
    }

    /**
     * The option buttons in their order: 0 language, 1 favourite, 2 save, 3 share.
     */
    private static View option(ReaderActivity reader, int index) {
        // The buttons are taken in view-tree order. A change to the layout's order would shift
        // these indexes.
        return views(reader.getWindow().getDecorView(), AppButton.class).get(index);
    }

    /**
     * The page's image once laid out and loaded.
     */
    private static PhotoView page(ReaderActivity reader, int position) {
        // Page views carry id 25525 plus their position, so position 1 is 25526. A page counts as
        // ready only once it exists and has been laid out wider than zero.
        idleUntil(() -> reader.findViewById(25525 + position) != null && reader.findViewById(25525 + position).getWidth() > 0);
        PhotoView page = reader.findViewById(25525 + position);
        // Picasso batches its results for 200 ms of the host's clock.
        idleUntil(() -> {
            // Each poll advances 50 ms, so a batch of loaded images is delivered within a few
            // polls.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return page.getDrawable() != null;
        });
        return page;
    }

    private static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // DOWN at time 0 and UP at 10 ms at the centre make a quick single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Two fingers spread from 100 to 300 px apart around the view's centre.
     */
    private static void pinch(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The first finger goes down 50 px left of the centre.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 50, y, 0));
        // The action carries pointer index 1 in its index bits, so the second finger goes down 50
        // px right of the centre, 100 px from the first.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 50));
        // Half-spreads of 70, 90, 110, 130 and 150 px move the fingers apart until they are 300 px
        // apart.
        for (int half = 70; half <= 150; half += 20) view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x, y, half));
    }

    private static MotionEvent fingers(int action, float x, float y, float half) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            // Finger 0 sits left of the centre and finger 1 right of it, on the same horizontal
            // line.
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
            coords[i].pressure = coords[i].size = 1;
        }
        // Builds a two-pointer event at time 0, with unit x and y precision and all state, device,
        // edge, source and flag values at 0.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
