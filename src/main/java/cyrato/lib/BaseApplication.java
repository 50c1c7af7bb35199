package cyrato.lib;

import io.github.inflationx.viewpump.ViewPump;

/**
 * Sets up ViewPump, which every activity's base context is wrapped with, and keeps the app
 * language. The font reaches views through getTypeface() and AppText, not through ViewPump.
 */
public class BaseApplication extends android.app.Application {

    public enum Language { FA, EN }

    /**
     * The UI text is Persian.
     */
    private static Language language = Language.FA;

    public static Language getLanguage() {
        return language;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViewPump.init(ViewPump.builder().build());
    }
}
