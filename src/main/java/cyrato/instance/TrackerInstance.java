/*
 * Sends analytics events through Metrix. Each event is named by the code of a TrackType and may
 * carry one "type" attribute.
 */
package cyrato.instance;

import ir.metrix.sdk.Metrix;

import java.util.HashMap;
import java.util.Map;

public class TrackerInstance {

    public static void track(TrackType type) {
        track(type, null);
    }

    /**
     * A null extra sends an empty map. Any error from the SDK is logged and swallowed, so tracking
     * never throws into the caller.
     */
    public static void track(TrackType type, String extra) {
        try {
            Map<String, String> map = new HashMap<>();
            if (extra != null) {
                map.put("type", extra);
            }
            Metrix.getInstance().newEvent(type.code, map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constant carries the event code that track passes to newEvent.
     */
    public enum TrackType {
        REGISTER("syafi"),
        LOGIN("anjib"),
        PURCHASE("jlxqx"),
        GATEWAY("xsizy"),
        PROFILE_TAB("uhgyx"),
        HOME_TAB("qfuib"),
        MAGAZINE_TAB("ybgnh"),
        ARTICLE_TAB("kvswv"),
        SEARCH_TAB("ztyer"),
        OPEN_ARTICLE("dfhfz"),
        OPEN_MAGAZINE("sqzzk"),
        SAVE_OFFLINE("zgqlw"),
        MAGAZINE_CAT("rvfgy"),
        ARTICLE_CAT("aoelu"),
        OPEN_MAG_FA("efben"),
        OPEN_MAG_EN("moeli"),
        ;

        String code;

        TrackType(String code) {
            this.code = code;
        }
    }
}
