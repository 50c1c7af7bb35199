/*
 * Holds one content item with its page arrays and builds from them the list of pages to show. init
 * must run before getSize or getContent, since those only read the list it fills. It prefers
 * pages_en over pages and keeps every page when the user is subscribed or the magazine is free for
 * that language. Otherwise it keeps pages with a path or a positive check_box, appending one alert
 * entry when any page was held back or kept through check_box.
 */
package cyrato.model;

import cyrato.lib.BaseActivity;
import cyrato.lib.instance.UserInstance;

import java.util.ArrayList;

public class Content {
    private String image;
    private String number_page;
    private String textarea;
    private String magaz_input_id;
    private Content[] pages;
    private Content[] pages_en;
    private String path;
    private int check_box;
    private String price;
    private String price_type;
    private boolean alert;
    /**
     * Transient, so Gson's default settings and Java serialization leave it out.
     */
    private transient boolean selected;

    private ArrayList<Content> list = new ArrayList<>();

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public Content[] getPages_en() {
        return pages_en;
    }

    public void setPages_en(Content[] pages_en) {
        this.pages_en = pages_en;
    }

    public Content[] getPages() {
        return pages;
    }

    public void setPages(Content[] pages) {
        this.pages = pages;
    }

    public int getCheck_box() {
        return check_box;
    }

    public void setCheck_box(int check_box) {
        this.check_box = check_box;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMagaz_input_id() {
        return magaz_input_id;
    }

    public void setMagaz_input_id(String magaz_input_id) {
        this.magaz_input_id = magaz_input_id;
    }

    public String getNumber_page() {
        return number_page;
    }

    public void setNumber_page(String number_page) {
        this.number_page = number_page;
    }

    public String getTextarea() {
        return textarea;
    }

    public void setTextarea(String textarea) {
        this.textarea = textarea;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    /**
     * An index past the end yields a new empty Content instead of an exception; the index must not
     * be negative.
     */
    public Content getContent(int index) {
        if (list.size() > index) {
            return list.get(index);
        }
        return new Content();
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public boolean isAlert() {
        return alert;
    }

    public void init(Magazine magazine, BaseActivity activity) {
        list.clear();

        // This local shadows the alert field, which is set only on the appended entry.
        boolean alert = false;
        boolean noFilter = false;
        // pages_en is used whenever it is non-empty, and pages is the fallback. noFilter stays
        // false when both are empty or null.
        Content[] p = pages_en;
        if (p != null && p.length > 0) {
            noFilter = UserInstance.isSubscribed(activity) || magazine.isFree(true);
        } else {
            p = pages;
            if (p != null && p.length > 0) {
                noFilter = UserInstance.isSubscribed(activity) || magazine.isFree(false);
            }
        }

        if (p != null) {
            // Example: three pages, no subscription and not free. One with a path, one with
            // check_box 1 and one with neither give a list of two pages plus the alert entry.
            for (Content content : p)
                if (content.getPath() != null) {
                    list.add(content);
                } else if (noFilter) {
                    list.add(content);
                } else if (content.getCheck_box() > 0) {
                    list.add(content);
                    alert = true;
                } else {
                    alert = true;
                }
        }

        if (alert) {
            Content content = new Content();
            content.setAlert(true);
            content.setImage("https://server.readerapp.example/uploadimages/ImageID9b97d1ad3f044adbbfaa8bf7c52b8457.png");
            list.add(content);
        }
    }

    /**
     * Uses the same non-empty test that init uses to choose pages_en.
     */
    public boolean isEnglish() {
        return pages_en != null && pages_en.length > 0;
    }

    public static String getPriceFree() {
        return PRICE_FREE;
    }

    public static final String PRICE_FREE = "free";
    public static final String PRICE_PREMIUM = "premium";
    public static final String PRICE_SUBSCRIPTION = "subscribe";

}
