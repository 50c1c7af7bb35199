package cyrato.lib;

/**
 * Shared UI texts. toString gives the text in BaseApplication.getLanguage().
 */
public enum Lang {
    DIALOG_DISCARD("بستن", "Close"),
    DIALOG_RETRY("تلاش مجدد", "Retry"),
    EXIT("می‌خواهید از برنامه خارج شوید؟", "Do you want to exit?"),
    EXIT_ACCEPT("خروج", "Exit"),
    PROMPT_CONNECTING("در حال اتصال، لطفا صبر کنید", "Connecting, please wait"),
    PROMPT_INTERNET("اتصال به اینترنت برقرار نیست", "No internet connection"),
    PROMPT_ERROR("خطایی رخ داد، دوباره تلاش کنید", "Something went wrong, try again"),
    RE_CHECK("بررسی دوباره", "Check again"),
    SETTING("تنظیمات", "Settings");

    private final String persian;
    private final String english;

    Lang(String persian, String english) {
        this.persian = persian;
        this.english = english;
    }

    @Override
    public String toString() {
        return BaseApplication.getLanguage() == BaseApplication.Language.EN ? english : persian;
    }
}
