/*
 * Holds the app-wide Gson instance and starts the Metrix analytics SDK when the application
 * process is created. Activities use this shared GSON to turn server response strings into model
 * objects.
 */
package cyrato;

import com.google.gson.Gson;

import cyrato.lib.BaseApplication;

import ir.metrix.sdk.Metrix;
import ir.metrix.sdk.MetrixConfig;

public class Application extends BaseApplication {


    public static final Gson GSON;
    private static final boolean IS_DIRECT = false;

    static {
        //---------------config GSON---------------
        GSON = new Gson();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initMetrix();
    }

    private void initMetrix() {
        try {
            // Any Throwable from the SDK setup is caught and printed, so analytics failure never
            // stops onCreate from finishing.
            MetrixConfig config = new MetrixConfig(this, "YOUR_METRIX_APP_ID");
            // placeholder values for the Metrix app secret
            config.setAppSecret(0L, 0L, 0L, 0L, 0L);
            config.setStore("Google PlayStore");
            Metrix.onCreate(config);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
