package cyrato.lib.instance;

import android.content.Context;

import com.google.gson.Gson;

import cyrato.Application;
import cyrato.lib.BaseActivity;
import cyrato.lib.model.FirebaseToken;
import cyrato.model.Category;
import cyrato.model.Filter;
import cyrato.model.Handshake;
import cyrato.model.User;

/**
 * Static accessors over the preferences returned by BaseActivity.db. Objects are stored as JSON
 * through the shared Gson. apply() updates the in-memory values at once and writes to disk in the
 * background.
 */
public class UserInstance {

    public static final Gson GSON = Application.GSON;

    /**
     * Preference keys. Changing one leaves data saved under the old key unreachable.
     */
    private static final String USER = "USER_";
    private static final String TOKEN = "TOKEN_";
    private static final String PASSWORD = "PASSWORD_";
    private static final String SUBSCRIBE = "SUBSCRIBE_";
    private static final String AUTH_PUSH = "AUTH_PUSH_";
    private static final String READ = "READ_";
    private static final String INTRO = "INTRO_";
    private static final String TYPE = "TYPE_";
    private static final String FILTER = "FILTER_";
    private static final String CATEGORY = "CATEGORY_";
    private static final String REMAIN = "REMAIN_";
    private static final String PAYED = "PAYED_";
    private static final String HANDSHAKE = "HANDSHAKE_";
    private static final String INIT = "INIT_";

    /**
     * Save Handshake Object
     *
     * @param handshake - Handshake Object
     */
    public static void setHandshake(Handshake handshake, Context context) {
        BaseActivity.db(context).edit().putString(HANDSHAKE, GSON.toJson(handshake)).apply();
    }

    /**
     * Get Handshake Object
     *
     * @param context - Application Context
     * @return Handshake Object
     */
    public static Handshake getHandshake(Context context) {
        // Returns null when nothing is stored. A null handshake saved through Gson is stored as
        // "null" and also reads back as null.
        String handshake = BaseActivity.db(context).getString(HANDSHAKE, null);
        if (handshake != null)
            return GSON.fromJson(handshake, Handshake.class);
        return null;
    }

    /**
     * Save User Object
     *
     * @param user - User Object
     */
    public static void setUser(User user, Context context) {
        BaseActivity.db(context).edit().putString(USER, GSON.toJson(user)).apply();
    }

    /**
     * Get User Object
     *
     * @param context - Application Context
     * @return User Object
     */
    public static User getUser(Context context) {
        // Returns null when nothing is stored. This is what isEmpty and every user-gated getter
        // depend on.
        String user = BaseActivity.db(context).getString(USER, null);
        if (user != null)
            return GSON.fromJson(user, User.class);
        return null;
    }

    /**
     * Set Token
     *
     * @param token   - API Token
     * @param context - Application Context
     */
    public static void setToken(String token, Context context) {
        BaseActivity.db(context).edit().putString(TOKEN, token).apply();
    }

    /**
     * Get API Token
     *
     * @param context - Application Context
     * @return API Token
     */
    public static String getToken(Context context) {
        return BaseActivity.db(context).getString(TOKEN, null);
    }

    /**
     * Save Password
     *
     * @param password - String Password
     */
    public static void setPassword(String password, Context context) {
        BaseActivity.db(context).edit().putString(PASSWORD, password).apply();
    }

    /**
     * Get Password
     *
     * @param context - Application Context
     * @return String Password
     */
    public static String getPassword(Context context) {
        return BaseActivity.db(context).getString(PASSWORD, null);
    }

    /**
     * Set User Type
     *
     * @param type - String User Type
     */
    public static void setUserType(String type, Context context) {
        BaseActivity.db(context).edit().putString(TYPE, type).apply();
    }

    /**
     * Get User Type
     *
     * @param context - Application Context
     * @return String
     */
    public static String getUserType(Context context) {
        return BaseActivity.db(context).getString(TYPE, null);
    }

    /**
     * Subscribe FCM
     *
     * @param context - Application Context
     */
    public static void subscribeFcm(Context context) {
        // Only ever sets true. Nothing here clears the flag.
        BaseActivity.db(context).edit().putBoolean(SUBSCRIBE, true).apply();
    }

    /**
     * Check Subscription
     *
     * @param context - Application Context
     * @return True - Subscribed
     */
    public static boolean isSubscribedFcm(Context context) {
        return BaseActivity.db(context).getBoolean(SUBSCRIBE, false);
    }

    /**
     * Set Push Token
     *
     * @param context - Application Context
     * @param push    - User Push Token
     */
    public static void setPushToken(Context context, FirebaseToken push) {
        BaseActivity.db(context).edit().putString(AUTH_PUSH, GSON.toJson(push)).apply();
    }

    /**
     * Get Push Token
     *
     * @param context - Application Context
     * @return {@link FirebaseToken}
     */
    public static FirebaseToken getPushToken(Context context) {
        String push = BaseActivity.db(context).getString(AUTH_PUSH, null);
        if (push != null)
            return GSON.fromJson(push, FirebaseToken.class);
        return null;
    }

    /**
     * Check Intro
     *
     * @param context - Application Context
     * @return True - Introduced
     */
    public static boolean isIntroduced(Context context) {
        return BaseActivity.db(context).getBoolean(INTRO, false);
    }

    /**
     * Set Intro
     *
     * @param context - Application Context
     */
    public static void setIntroduced(Context context) {
        BaseActivity.db(context).edit().putBoolean(INTRO, true).apply();
    }

    /**
     * Check User Value
     *
     * @param context - Application Context
     * @return True - Empty User
     */
    public static boolean isEmpty(Context context) {
        // True when no user JSON is stored or it parses to null. Saving a null user therefore
        // makes this true again.
        return getUser(context) == null;
    }

    /**
     * Set Categories
     *
     * @param categories - Category List
     * @param context    - Application Context
     */
    public static void setCategories(Category[] categories, Context context) {
        BaseActivity.db(context).edit().putString(CATEGORY, GSON.toJson(categories)).apply();
    }

    /**
     * Get Categories
     *
     * @param context - Application Context
     * @return Category List
     */
    public static Category[] getCategories(Context context) {
        String data = BaseActivity.db(context).getString(CATEGORY, null);
        if (data != null)
            return GSON.fromJson(data, Category[].class);
        // Never returns null. An empty array stands for nothing stored.
        return new Category[0];
    }

    /**
     * Set Filter
     *
     * @param filter  - Filter Entity
     * @param context - Application Context
     */
    public static void setFilter(Filter filter, Context context) {
        BaseActivity.db(context).edit().putString(FILTER, GSON.toJson(filter)).apply();
    }

    /**
     * Get Filter
     *
     * @param context - Application Context
     * @return Filter Entity
     */
    public static Filter getFilter(Context context) {
        String data = BaseActivity.db(context).getString(FILTER, null);
        if (data != null)
            return GSON.fromJson(data, Filter.class);
        // Returns a fresh Filter when none is stored. It is not saved until setFilter is called.
        return new Filter();
    }

    /**
     * Get Subscription
     *
     * @param context - Application Context
     * @return TRUE: USER HAS BEEN SUBSCRIBED
     */
    public static boolean isSubscribed(Context context) {
        // The paid flag only counts while a user is stored. Removing the user hides the flag
        // without deleting it.
        return !isEmpty(context) && BaseActivity.db(context).getBoolean(PAYED, false);
    }

    /**
     * Save Subscription
     *
     * @param context - Application Context
     * @param bool    - Result
     */
    public static void setSubscription(Context context, boolean bool) {
        BaseActivity.db(context).edit().putBoolean(PAYED, bool).apply();
    }

    /**
     * Get RemainSubscription
     *
     * @param context - Application Context
     * @return Remain, 0 when there is no user
     */
    public static int getRemain(Context context) {
        // Like isSubscribed, the stored value is ignored and 0 is returned when there is no user.
        return !isEmpty(context) ? BaseActivity.db(context).getInt(REMAIN, 0) : 0;
    }

    /**
     * Save RemainSubscription
     *
     * @param context - Application Context
     * @param remain  - Remain
     */
    public static void setRemain(Context context, int remain) {
        BaseActivity.db(context).edit().putInt(REMAIN, remain).apply();
    }

    /**
     * GetLastReadPage
     *
     * @param context - Application Context
     * @param id      - news ID
     * @param type    - Type news
     * @return PageCounter
     */
    public static int getLastReadPage(Context context, String id, boolean type) {
        // One key per item and type. For example, id "42" with type true reads "READ_true_42".
        // Unread items give page 0.
        return BaseActivity.db(context).getInt(READ + type + "_" + id, 0);
    }

    /**
     * SetLastReadPage
     *
     * @param context - Application Context
     * @param page    - Page Counter
     * @param id      - news ID
     * @param type    - Type news
     */
    public static void setLastReadPage(Context context, int page, String id, boolean type) {
        BaseActivity.db(context).edit().putInt(READ + type + "_" + id, page).apply();
    }

    /**
     * Check init
     *
     * @param activity - BaseActivity
     * @return True - init has been called at least once
     */
    public static boolean isInit(BaseActivity activity) {
        // INIT is a call counter, so any count of 1 or more means init has run.
        return BaseActivity.db(activity).getInt(INIT, 0) >= 1;
    }

    /**
     * Save Init
     *
     * @param activity - BaseActivity
     */
    public static void init(BaseActivity activity) {
        // Read, then increment and write. For example, a stored 2 becomes 3.
        int i = BaseActivity.db(activity).getInt(INIT, 0);
        BaseActivity.db(activity).edit().putInt(INIT, ++i).apply();
    }
}
