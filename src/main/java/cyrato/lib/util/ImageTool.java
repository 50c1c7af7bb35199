package cyrato.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cyrato.lib.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image with the system picker and hands back a local file path. Content URIs are copied
 * into the cache directory first.
 */
public class ImageTool {

    /**
     * Request code of the picker; other results are ignored.
     */
    public static final int PICK_IMAGE = 7105;

    private static ImageCallBack callBack;

    public static void pickImage(BaseActivity context, ImageCallBack imageCallBack) {
        callBack = imageCallBack;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        context.startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * The callback runs once, on RESULT_OK with a readable image.
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
        if (requestCode != PICK_IMAGE || callBack == null) return;
        ImageCallBack imageCallBack = callBack;
        callBack = null;
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();
        if ("file".equals(uri.getScheme())) {
            imageCallBack.onResult(uri.getPath());
            return;
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        imageCallBack.onResult(file.getAbsolutePath());
    }

    public interface ImageCallBack {
        void onResult(String imagePath);
    }
}
