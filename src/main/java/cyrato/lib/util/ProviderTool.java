package cyrato.lib.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// URIs for the app's files through the manifest's FileProvider.
 */
public class ProviderTool {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
