// Stand-in in stubs/ for the Metrix analytics SDK's ir.metrix.sdk.MetrixConfig (served by no reachable registry).
package ir.metrix.sdk;

import android.app.Application;

/**
 * Settings for Metrix.onCreate; kept only, as nothing is sent anywhere.
 */
public class MetrixConfig {

    final Application application;
    final String appId;
    long[] appSecret;
    String store;

    public MetrixConfig(Application application, String appId) {
        this.application = application;
        this.appId = appId;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }

    public void setStore(String store) {
        this.store = store;
    }
}
