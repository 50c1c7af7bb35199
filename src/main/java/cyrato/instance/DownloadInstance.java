/*
 * Saves a magazine's page images to app storage for offline reading and records the magazine as
 * JSON in the activity's shared preferences. beginDownload makes a folder named by the magazine id
 * and starts one Picasso load per page. Each loaded bitmap is written as a PNG on its own thread,
 * and that page's path is set. When a save finds every page of the Content with a path, it stores
 * the magazine under DATABASE plus the id and passes the JSON to onResult. isDownloaded and getAll
 * read those entries back, and remove and removeAll delete the folders and keys.
 */
package cyrato.instance;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cyrato.Application;
import cyrato.lib.BaseActivity;
import cyrato.lib.oracle.Rest;
import cyrato.lib.oracle.interfaces.ResultInterface;
import cyrato.model.Content;
import cyrato.model.Magazine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DownloadInstance {

    /**
     * Key prefix for saved magazines. The full key is this plus the magazine id, and removeAll and
     * getAll find entries by the prefix alone.
     */
    private static final String DATABASE = "OFFLINE_MAP_";

    public static final Gson GSON = Application.GSON;

    /**
     * Picasso keeps Target objects only weakly, so these strong references keep the callbacks
     * alive until loading ends: a loaded page drops its own, and any failure, on any thread, clears
     * the whole list.
     */
    private static final List<Target> targets = Collections.synchronizedList(new ArrayList<>());

    /**
     * Callback order: onConnection only, when offline; otherwise onBefore, then one asynchronous
     * outcome per page. If content has zero pages, no load starts and neither onResult nor onError
     * is called.
     */
    public static void beginDownload(Magazine magazine, Content content, BaseActivity context, final ResultInterface resultInterface) {

        // Runs before the connection check, so the event is recorded even when the download never
        // starts.
        TrackerInstance.track(TrackerInstance.TrackType.SAVE_OFFLINE, magazine.getMagazines_name_fa());

        if (!Rest.isConnected(context)) {
            resultInterface.onConnection();
            return;
        }

        resultInterface.onBefore();

        // mkdirs results are ignored; if a folder can't be made, the later file write throws and
        // saveBitmap reports false.
        File file = new File(context.getFilesDir(), "db");
        file.mkdirs();

        File magazineFile = new File(file, magazine.getMagazines_id());
        magazineFile.mkdirs();

        // All pages load at once. Index i becomes the file index, so the third page of an English
        // content is saved as English_2.png.
        for (int i = 0; i < content.getSize(); i++) {
            download(content.getContent(i), magazineFile, resultInterface, magazine, content, context, i);
        }
    }

    /**
     * Sets up one page load. Success moves the work to a new thread, and failure clears every
     * pending target and reports onError(null).
     */
    private static void download(final Content page, final File directory, final ResultInterface resultInterface, final Magazine magazine, final Content content, final BaseActivity context, final int position) {

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Picasso has delivered the bitmap, so this callback no longer needs its strong
                // reference.
                targets.remove(this);
                // PNG compression and the file write run off the thread that delivered the
                // callback.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (bitmap != null) {
                            // Pages save one at a time, so only the page that completes the set
                            // sees every path set, and sees the other threads' paths.
                            synchronized (content) {
                                if (!saveBitmap(bitmap, directory, content.isEnglish() ? "English" : "Persian", page, position)) {
                                    // A failed write drops every held target and reports the error
                                    // without storing the magazine.
                                    targets.clear();
                                    resultInterface.onError(null);
                                    return;
                                }

                                // Any page still without a path means other loads are pending; the
                                // save that fills the last path finishes the job.
                                for (int i = 0; i < content.getSize(); i++) {
                                    if (content.getContent(i).getPath() == null) {
                                        return;
                                    }
                                }

                                // apply writes the preferences asynchronously; the same JSON goes
                                // to onResult.
                                context.db().edit().putString(DATABASE + magazine.getMagazines_id(), GSON.toJson(magazine)).apply();

                                resultInterface.onResult(GSON.toJson(magazine));
                            }

                        } else {
                            targets.clear();
                            resultInterface.onError(null);
                        }
                    }
                }.start();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.clear();
                resultInterface.onError(null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Added before the load starts, so a strong reference exists for the whole request.
        targets.add(target);
        Picasso.get().load(page.getImage()).into(target);
    }

    /**
     * Returns true only after the PNG bytes are written. The page's path is set only on that path,
     * so a failed save leaves it null. Quality 100 has no effect for lossless PNG.
     */
    private static boolean saveBitmap(Bitmap bitmap, File directory, String language, Content page, int position) {
        ByteArrayOutputStream bytes = null;
        FileOutputStream fos = null;
        try {
            bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            // For example, a Persian page at position 0 becomes Persian_0.png; downloading again
            // overwrites the same file.
            File file = new File(directory, language + "_" + position + ".png");
            fos = new FileOutputStream(file);
            fos.write(bytes.toByteArray());
            page.setPath(file.getAbsolutePath());

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bytes != null) {
                try {
                    bytes.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * A missing key gives a null string, which Gson turns into null, so the result is false. A
     * stored entry counts as downloaded unless the requested language exists and its first page
     * has no path. If the magazine lacks the requested language, the entry alone gives true.
     */
    public static boolean isDownloaded(Magazine magazine, BaseActivity context, boolean isEnglish) {
        String jsonString = context.db().getString(DATABASE + magazine.getMagazines_id(), null);
        Magazine download = GSON.fromJson(jsonString, Magazine.class);

        if (download != null) {
            if (isEnglish && download.hasEnglish()) {
                Content english = download.getEnglish();
                // Only the first page is checked as the sign that a language was saved.
                if (english.getContent(0) == null || english.getContent(0).getPath() == null) {
                    jsonString = null;
                }
            } else if (!isEnglish && download.hasPersian()) {
                Content persian = download.getPersian();
                if (persian.getContent(0) == null || persian.getContent(0).getPath() == null) {
                    jsonString = null;
                }
            }
        }

        return jsonString != null;
    }

    // File.delete() cannot remove a non-empty directory, so children go first
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes this magazine's folder, then removes its one preference key. Preference keys are
     * unique, so the loop stops at the first exact match.
     */
    public static void remove(Magazine magazine, BaseActivity context) {

        File file = new File(context.getFilesDir(), "db");

        if (file.exists()) {
            File magazineFile = new File(file, magazine.getMagazines_id());
            if (magazineFile.exists()) {
                deleteRecursive(magazineFile);
            }
        }

        SharedPreferences prefs = context.db();
        SharedPreferences.Editor ed = prefs.edit();

        for (String key : prefs.getAll().keySet()) {
            if (key != null && key.equals(DATABASE + magazine.getMagazines_id())) {
                ed.remove(key);
                ed.apply();
                break;
            }
        }
    }

    /**
     * Deletes the whole "db" folder and every key with the prefix in one editor, applied once
     * after the loop.
     */
    public static void removeAll(BaseActivity context) {

        File file = new File(context.getFilesDir(), "db");
        if (file.exists()) {
            deleteRecursive(file);
        }

        SharedPreferences prefs = context.db();
        SharedPreferences.Editor ed = prefs.edit();

        for (String key : prefs.getAll().keySet()) {
            if (key != null && key.startsWith(DATABASE)) {
                ed.remove(key);
            }
        }
        ed.apply();
    }

    /**
     * Builds the list of saved magazines. A language whose first page has no path is set to null
     * before the magazine is added.
     */
    public static ArrayList<Magazine> getAll(BaseActivity context) {
        ArrayList<Magazine> magazines = new ArrayList<>();
        try {
            Map<String, ?> map = context.db().getAll();

            for (String key : map.keySet()) {
                if (key != null && key.startsWith(DATABASE)) {

                    // Assumes values under the prefix are strings. A cast or parse error jumps to
                    // the catch, and the magazines collected so far are still returned.
                    Magazine magazine = GSON.fromJson((String) map.get(key), Magazine.class);

                    if (magazine != null) {

                        if (magazine.hasEnglish()) {
                            Content english = magazine.getEnglish();
                            if (english.getContent(0) == null || english.getContent(0).getPath() == null) {
                                magazine.setEnglish(null);
                            }
                        }

                        if (magazine.hasPersian()) {
                            Content persian = magazine.getPersian();
                            if (persian.getContent(0) == null || persian.getContent(0).getPath() == null) {
                                magazine.setPersian(null);
                            }
                        }

                        magazines.add(magazine);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return magazines;
    }
}
