// Stand-in in stubs/ for the Metrix analytics SDK's ir.metrix.sdk.Metrix (served by no reachable registry).
package ir.metrix.sdk;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records analytics events in memory instead of sending them.
 */
public class Metrix {

    private static final Metrix INSTANCE = new Metrix();
    private MetrixConfig config;

    /**
     * Events recorded so far: name and attributes, oldest first.
     */
    public final List<Map.Entry<String, Map<String, String>>> events = Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, String>>>());

    public static void onCreate(MetrixConfig config) {
        INSTANCE.config = config;
    }

    public static Metrix getInstance() {
        return INSTANCE;
    }

    public void newEvent(String slug, Map<String, String> attributes) {
        events.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(slug, new HashMap<>(attributes)));
    }
}
