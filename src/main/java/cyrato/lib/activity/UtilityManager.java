/*
 * Adds general helpers to the activity hierarchy, mostly as final instance methods that pass this
 * to static versions so other code holding a Context can use them too. It stores a screen
 * width/height pair in default SharedPreferences and covers theme attributes, the typeface, and dp
 * conversion. It also handles ripple and color generation, view inflation, Handler posting, and
 * number, price, time and date formatting, including a conversion into PersianCalendar fields.
 * Images load through Picasso with an optional placeholder, and intents cover email, browsing,
 * dialing, SMS, sharing, maps, app launch and APK install. Only the typeface is cached in a field,
 * and most failures are printed and swallowed.
 */
package cyrato.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cyrato.R;
import cyrato.lib.util.PersianCalendar;
import cyrato.lib.util.ProviderTool;

import java.io.File;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class UtilityManager extends ScreenManager {

    /**
     * Preference keys shared by setDimen (writing) and getDimen (reading) for the stored
     * dimensions.
     */
    private static final String WIDTH = "SCREEN_WIDTH";
    private static final String HEIGHT = "SCREEN_HEIGHT";

    /**
     * Typeface loaded lazily by getTypeface and kept for later calls.
     */
    private Typeface typeface;

    /**
     * general use shared preferences.
     */
    public final SharedPreferences db() {
        return db(this);
    }

    public static SharedPreferences db(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final void setDimen(float[] dimen) {
        setDimen(this, dimen);
    }

    /**
     * Expects width in dimen[0] and height in dimen[1]; a shorter array throws. apply() writes
     * asynchronously.
     */
    public static void setDimen(Context context, float[] dimen) {
        SharedPreferences.Editor e = db(context).edit();
        e.putFloat(WIDTH, dimen[0]);
        e.putFloat(HEIGHT, dimen[1]);
        e.apply();
    }

    /**
     * Returns {0, 0} when nothing has been stored yet.
     */
    public static float[] getDimen(Context context) {
        SharedPreferences db = db(context);
        float width = db.getFloat(WIDTH, 0);
        float height = db.getFloat(HEIGHT, 0);
        return new float[]{width, height};
    }

    public final float[] getDimen() {
        return getDimen(this);
    }

    /**
     * return android default background resource
     */
    public static int selectableBackground(Context context) {
        // Resolves the theme's selectableItemBackground attribute to a resource id, giving 0 when
        // it is unset. The TypedArray is recycled after reading.
        TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.selectableItemBackground});
        int backgroundResource = a.getResourceId(0, 0);
        a.recycle();

        return backgroundResource;
    }

    public final int selectableBackground() {
        return selectableBackground(this);
    }

    public final Typeface getTypeface() {
        // Loaded once; because the static loader falls back to Typeface.DEFAULT, a failed load
        // still fills the cache.
        if (typeface == null) {
            typeface = getTypefaceStatic(this);
        }
        return typeface;
    }

    public static Typeface getTypefaceStatic(Context context) {
        try {
            // Expects the font file at assets/fonts/font.ttf.
            return Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
        }catch (Throwable t){
            t.printStackTrace();
            return Typeface.DEFAULT;
        }
    }

    public final int toPx(float dp) {
        return toPx(dp, this);
    }

    public static int toPx(float dp, Context context) {
        // Scales by the display density and truncates. For example, 10dp at density 2.75 gives
        // 27.5, which is cast to 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public final Drawable rippleBackground() {
        return rippleBackground(Color.WHITE);
    }

    /**
     * On material devices this returns a ripple of the given color for both the pressed and
     * default states, with no content and an oval mask that keeps the ripple circular. Otherwise
     * it returns the plain oval shape drawable.
     */
    public final Drawable rippleBackground(int color) {
        Drawable maskDrawable = new ShapeDrawable(new OvalShape());
        if (isMaterial) {
            return new RippleDrawable(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {color, color}), null, maskDrawable);
        } else {
            return maskDrawable;
        }
    }

    public final Drawable rippleWideBackground() {
        return rippleWideBackground(Color.WHITE);
    }

    /**
     * With both content and mask null, the material ripple is unbounded and can spread past the
     * view's bounds. Otherwise the oval shape drawable is returned.
     */
    public final Drawable rippleWideBackground(int color) {
        Drawable maskDrawable = new ShapeDrawable(new OvalShape());
        if (isMaterial) {
            return new RippleDrawable(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {color, color}), null, null);
        } else {
            return maskDrawable;
        }
    }

    public final ColorStateList generateColorState(int normal, int press) {
        // ColorStateList uses the first matching state set, so the pressed entry has to come
        // before the empty default set.
        return new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {press, normal});
    }

    public final void postDelayed(final Runnable code, final long ms) {
        // new Handler() binds to the calling thread's Looper, so these methods need a thread that
        // has one, usually the main thread.
        new Handler().postDelayed(code, ms);
    }

    public final void post(final Runnable code) {
        new Handler().post(code);
    }

    public final void addViewFromResource(int res, ViewGroup root) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated view is added to root.
        li.inflate(res, root, true);
    }

    public final View getViewFromResource(int res, ViewGroup root) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // root supplies only layout params here; the view is returned unattached.
        return li.inflate(res, root, false);
    }

    public final View getViewFromResource(int res) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return li.inflate(res, null);
    }

    public final int generateColor() {
        // Joins three two-digit parts into an RRGGBB string. For example, the parts "07", "45" and
        // "98" give #074598, an opaque color.
        String color = "#" + generate() + generate() + generate();
        return Color.parseColor(color);
    }

    /**
     * Keeps the RGB of color and lowers alpha by 40 per index, with a floor of 100. Index 0 gives
     * 255, index 2 gives 175, and index 4 gives 95, which is raised to 100.
     */
    public final int generateColor(int index, int color) {
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        int alpha = 255 - (index * 40);
        if(alpha < 100) alpha = 100;
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns two decimal digits from 00 to 98. When g is under 10, a random digit from 0 to 8 is
     * placed in front, so g=7 with a prefix of 3 gives "37".
     */
    private String generate() {
        int g = new Random().nextInt(99);
        String gen = "";
        if(g < 10) {
            gen += new Random().nextInt(9);
            gen += g;
        } else {
            gen = String.valueOf(g);
        }
        return gen;
    }

    public final int parseColor(int color) {
        return getResources().getColor(color);
    }

    /**
     * Abbreviates large numbers to one decimal: 1234567 becomes 12 after dividing by 100000, then
     * 1.2, giving "1.2M". For 2000 the result "2.0K" is trimmed to "2K". Values from 10 to 999
     * come back as they are, and anything under 10 returns the fixed string "+5".
     */
    public final String formatNumbers(long number) {
        if(number >= 1000000) {
            String s = (number / 100000) / 10f + "M";
            if (s.endsWith(".0M")) {
                s = s.substring(0, s.length() - 3) + "M";
            }
            return s;

        } else if(number >= 1000) {
            String s = (number / 100) / 10f + "K";
            if (s.endsWith(".0K")) {
                s = s.substring(0, s.length() - 3) + "K";
            }
            return s;

        } else if(number < 10) {
            return "+5";

        } else {
            return number + "";
        }
    }

    public final String formatPrice(double price) {
        return formatPriceStatic(price);
    }

    public static String formatPriceStatic(double price) {
        // Uses US grouping with the default of at most three fraction digits, so 1234567.5 becomes
        // "1,234,567.5".
        return NumberFormat.getNumberInstance(new Locale("en", "US")).format(price);
    }

    /**
     * Pads values under 10 to two characters, so 5 becomes "05".
     */
    public final String formatTime(int time) {
        String gen;
        if(time < 10) {
            gen = "0" + time;
        } else {
            gen = String.valueOf(time);
        }

        return gen;
    }

    /**
     * The lock is held by the activity, and since Picasso loads asynchronously it covers only
     * building the request.
     */
    public final synchronized void loadImageFile(String url, ImageView imageView) {
        loadImageFile(url, imageView, 0);
    }

    public final synchronized void loadImageFile(String url, ImageView imageView, int defaultImage) {
        try {
            // An empty or missing path shows defaultImage when one is given and otherwise leaves
            // the view unchanged.
            if (TextUtils.isEmpty(url) || !new File(url).exists()) {
                if (defaultImage != 0) {
                    imageView.setImageResource(defaultImage);
                }

            } else {
                if (defaultImage == 0) {
                    // fit() waits until the view is measured and resizes the image to its bounds,
                    // and centerCrop fills those bounds.
                    Picasso.get().load(new File(url)).fit().centerCrop().into(imageView);

                } else {
                    Picasso.get().load(new File(url))
                            .fit()
                            .centerCrop()
                            .placeholder(defaultImage)
                            .error(defaultImage)
                            .into(imageView);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();

            if (defaultImage != 0) {
                imageView.setImageResource(defaultImage);
            }
        }
    }

    public final synchronized void loadImage(String url, ImageView imageView, Callback callback) {
        loadImage(url, imageView, 0, callback);
    }

    public final synchronized void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, 0, null);
    }

    public final synchronized void loadImage(String url, ImageView imageView, int defaultImage) {
        loadImage(url, imageView, defaultImage, null);
    }

    public final synchronized void loadImage(String url, ImageView imageView, int defaultImage, Callback callback) {
        if (url != null) {
            // Replaces each whitespace character with %20 before the URL is handed to Picasso.
            url = url.replaceAll("\\s","%20");
        }

        try {
            if (TextUtils.isEmpty(url)) {
                // The scale type is set here because Picasso, which would apply centerCrop, is not
                // used on this path.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (defaultImage != 0) {
                    imageView.setImageResource(defaultImage);
                }

            } else {
                if (defaultImage == 0) {
                    // callback is null when one of the shorter overloads is used.
                    Picasso.get().load(url).fit().centerCrop().into(imageView, callback);

                } else {
                    Picasso.get().load(url)
                            .fit()
                            .centerCrop()
                            .placeholder(defaultImage)
                            .error(defaultImage)
                            .into(imageView, callback);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            // Falls back to the same display as the empty-URL path when request setup throws.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (defaultImage != 0) {
                imageView.setImageResource(defaultImage);
            }
        }
    }

    /**
     * Sends an ACTION_SEND through a chooser, with the app name as subject and an empty body. Any
     * failure is printed and ignored.
     */
    public final void intentEmail(String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, "Send Email"));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same as the one-argument version but uses reason as the body text.
     */
    public final void intentEmail(String reason, String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, reason);
            startActivity(Intent.createChooser(intent, "Send Email"));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void intentBrowse(String url) {
        try {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void intentCall(String number) {
        try {
            // Blank numbers are ignored, and a 0 is added in front when missing, so "123" becomes
            // "0123". A null number throws, and the error is caught below.
            if (number.trim().length() == 0) return;

            if (!number.startsWith("0")) {
                number = "0" + number;
            }

            Uri uri = Uri.parse("tel:" + number.trim());
            startActivity(new Intent(Intent.ACTION_DIAL, uri));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void intentSMS(String number) {
        try {
            if (number.trim().length() == 0) return;

            if (!number.startsWith("0")) {
                number = "0" + number;
            }

            // fromParts puts the number into the scheme-specific part of an sms: URI, encoding it
            // as needed.
            Uri uri = Uri.fromParts("sms", number, null);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens the system installer for the APK at filePath and does nothing when the file does not
     * exist.
     */
    public final void intentInstall(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return;

        try {
            file.setReadable(true, false);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = ProviderTool.getUriForFile(this, getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            if (uri != null) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);

                // setFlags replaces every flag, so it has to come before addFlags or the read
                // grant would be lost.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // setDataAndType sets the URI and MIME type together, because setData and setType
                // each clear the other. The package-archive type directs the intent to an
                // installer.
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                startActivity(installIntent);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void intentStart(String packageName) {
        try {
            // getLaunchIntentForPackage returns null when there is no launcher entry;
            // startActivity then throws, and the error is printed.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void intentShare(String title) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, title);
            // The chooser title is a fixed prefix joined to the app name.
            startActivity(Intent.createChooser(intent, "\u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc " + getResources().getString(R.string.app_name)));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void intentMap(double lat, double lng) {
        try {
            // Builds a geo: URI from the coordinates; for example, 35.7 and 51.4 give
            // geo:35.7,51.4.
            String geoUri = "geo:" + lat + "," + lng;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
            intent.setData(Uri.parse(geoUri));
            startActivity(intent);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final boolean isValidEmail(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        return Pattern.compile(expression, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /**
     * @param date finished form format :
     *             xxxx-xx-xx  or  xxxx/xx/xx  or  xxxx_xx_xx
     */
    public final String formatDate(String date) {
        // Converts the part before the first space and keeps the second space-separated part, so
        // "2020-03-21 10:30" becomes the converted date plus " 10:30". Any exception returns the
        // input unchanged.
        try {
            if (date.contains(" ")) {
                String between[] = date.split(" ");
                return convert(between[0]) + " " + between[1];
            }

            return convert(date);

        } catch (Throwable t) {
            t.printStackTrace();
            return date;
        }
    }

    /**
     * Splits on the first separator kind found, checked in the order /, - then _, and reads year,
     * month and day. It returns null when none is present, and fewer than three parts throws to
     * formatDate.
     */
    private String convert(String date) {
        String[] things;

        if (date.contains("/")) {
            things = date.split("/");
        } else if (date.contains("-")) {
            things = date.split("-");
        } else if (date.contains("_")) {
            things = date.split("_");
        } else return null;

        int y = toInt(things[0]);
        int m = toInt(things[1]);
        int d = toInt(things[2]);

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence m - 1.
        cal.set(y, m - 1, d);
        PersianCalendar persianCalendar = new PersianCalendar(cal);

        // Each field is padded through formatTime, so a value of 1 becomes "01".
        return formatTime(persianCalendar.getYear()) + "-" + formatTime(persianCalendar.getMonth()) + "-" + formatTime(persianCalendar.getDay());
    }

    private int toInt(String num) {
        // Removes a single leading zero before parsing, so "07" becomes 7.
        if(num.startsWith("0")) return Integer.parseInt(num.substring(1));
        else return Integer.parseInt(num);
    }

    /**
     * Returns the text after the last dot in the absolute path, or null when there is no dot or it
     * is the first character. For example, /sdcard/a.apk gives "apk".
     */
    public final String getExtensionType(File file) {
        try {
            String absPath = file.getAbsolutePath();
            int idx = absPath.lastIndexOf('.');

            String ext = null;
            if (idx > 0) {
                ext = absPath.substring(idx + 1);
            }

            return ext;

        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same extension lookup, then asks MimeTypeMap, so "png" maps to image/png. Unknown
     * or missing extensions give null.
     */
    public final String getMimeType(File file) {
        try {
            String absPath = file.getAbsolutePath();
            int idx = absPath.lastIndexOf('.');

            String ext = null;
            if (idx > 0) {
                ext = absPath.substring(idx + 1);
            }

            if (ext != null) {
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }

            return null;

        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Hex MD5 of the string's bytes in the default charset. OR-ing with 0x100 forces three hex
     * digits so substring(1, 3) keeps a leading zero: byte 0x0A gives "10a" and then "0a". The
     * result is 32 lowercase hex characters.
     */
    public final String MD5(String param) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(param.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                int a = anArray & 0xFF;
                sb.append(Integer.toHexString(a | 0x100).substring(1, 3));
            }

            return sb.toString();

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    /**
     * getPackageInfo throws for a package that is not installed, and catching that here turns it
     * into false.
     */
    public final boolean isPackageInstalled(String packageName) {
        if (packageName != null) {
            try {
                PackageManager pm = this.getPackageManager();
                pm.getPackageInfo(packageName, 0);

                return true;

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Launches the package's launch intent the same way intentStart does.
     */
    public final void startApp(String packageName) {
        try {
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            startActivity(intent);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs the same install steps as intentInstall.
     */
    public final void install(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return;

        try {
            file.setReadable(true, false);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = ProviderTool.getUriForFile(this, getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }

            if (uri != null) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);

                installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

                startActivity(installIntent);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
