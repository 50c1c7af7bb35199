/*
 * Holds one magazine or magazine post and the fields read from its data: names in two languages,
 * brief, images, tags, time, category, visit and page counts, rating and favorite flag. Several
 * fields hold further Magazine objects or arrays (data, detail, posts, post, magazine), so one
 * instance can wrap a whole nested response. The derived methods build on the plain getters:
 * getShareText uses getFullName, and isFree relies on hasPersian or hasEnglish having checked the
 * language content first.
 */
package cyrato.model;

import android.text.TextUtils;

public class Magazine {
    /**
     * Fixed language labels, kept as constants so callers compare against one shared spelling.
     */
    public final static String LANG_PERSIAN = "Persian", LANG_ENGLISH = "English";

    private String magazines_brief;
    private String magazines_id;
    private String magazines_name_en;
    private String magazines_name_fa;
    private String magazines_picbanner;
    private String magazines_piccover;
    private String[] magazines_tags;
    private String magazines_time;
    private String mcategory_name;
    private String key;
    private String value;
    private int page_number;
    private int post_visit;
    /**
     * Nested Magazine fields and arrays let one object wrap others, so a caller may need to go
     * through getData, getPosts or getDetail to reach the entries it wants.
     */
    private Magazine data;
    private Magazine[] detail;
    private Magazine[] posts;
    private Magazine magazine;
    private Magazine[] post;
    private Content english;
    private Content persian;
    /**
     * Held as an int, not a boolean, so its values are whatever numbers the source supplies.
     */
    private int isFavorite;
    private int magazines_rate;

    public Magazine getMagazine() {
        return magazine;
    }

    public void setMagazine(Magazine magazine) {
        this.magazine = magazine;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Magazine() {
    }

    /**
     * Creates an entry that carries only its id, with every other field left at its default of
     * null or zero.
     */
    public Magazine(String magazines_id) {
        this.magazines_id = magazines_id;
    }

    public Magazine[] getDetail() {
        return detail;
    }

    public void setDetail(Magazine[] detail) {
        this.detail = detail;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMagazines_brief() {
        return magazines_brief;
    }

    public void setMagazines_brief(String magazines_brief) {
        this.magazines_brief = magazines_brief;
    }

    public String getMagazines_id() {
        return magazines_id;
    }

    public void setMagazines_id(String magazines_id) {
        this.magazines_id = magazines_id;
    }

    public String getMagazines_name_en() {
        return magazines_name_en;
    }

    public void setMagazines_name_en(String magazines_name_en) {
        this.magazines_name_en = magazines_name_en;
    }

    public String getMagazines_name_fa() {
        return magazines_name_fa;
    }

    public void setMagazines_name_fa(String magazines_name_fa) {
        this.magazines_name_fa = magazines_name_fa;
    }

    public String getMagazines_picbanner() {
        return magazines_picbanner;
    }

    public void setMagazines_picbanner(String magazines_picbanner) {
        this.magazines_picbanner = magazines_picbanner;
    }

    public String getMagazines_piccover() {
        return magazines_piccover;
    }

    public void setMagazines_piccover(String magazines_piccover) {
        this.magazines_piccover = magazines_piccover;
    }

    public String[] getMagazines_tags() {
        return magazines_tags;
    }

    public void setMagazines_tags(String[] magazines_tags) {
        this.magazines_tags = magazines_tags;
    }

    public String getMagazines_time() {
        return magazines_time;
    }

    public void setMagazines_time(String magazines_time) {
        this.magazines_time = magazines_time;
    }

    public String getMcategory_name() {
        return mcategory_name;
    }

    public void setMcategory_name(String mcategory_name) {
        this.mcategory_name = mcategory_name;
    }

    public int getPage_number() {
        return page_number;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public Content getPersian() {
        return persian;
    }

    public void setPersian(Content persian) {
        this.persian = persian;
    }

    public Content getEnglish() {
        return english;
    }

    public void setEnglish(Content english) {
        this.english = english;
    }

    public Magazine[] getPosts() {
        return posts;
    }

    public void setPosts(Magazine[] posts) {
        this.posts = posts;
    }

    public Magazine getData() {
        return data;
    }

    public void setData(Magazine data) {
        this.data = data;
    }

    public int getPost_visit() {
        return post_visit;
    }

    public void setPost_visit(int post_visit) {
        this.post_visit = post_visit;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so the Persian name wins whenever it has
     * text; otherwise the English name is returned, which may itself be null.
     */
    public String getFullName() {
        return TextUtils.isEmpty(getMagazines_name_fa()) ? getMagazines_name_en() : getMagazines_name_fa();
    }

    /**
     * Joins fixed text, the display name from getFullName, the brief and a fixed address that ends
     * in magazines_id, with blank lines between them; a null brief shows up as the text "null"
     * through string concatenation.
     */
    public String getShareText() {
        return "مجله " + getFullName() + "\n\n" + getMagazines_brief() + "\n\n\n" + "در مجله‌یاب بخوانید: \n" + "https://app.reader.example/my-magazines.html?magazine_id=" + magazines_id;
    }

    public int getMagazines_rate() {
        return magazines_rate;
    }

    public void setMagazines_rate(int magazines_rate) {
        this.magazines_rate = magazines_rate;
    }

    public Magazine[] getPost() {
        return post;
    }

    public void setPost(Magazine[] post) {
        this.post = post;
    }

    /**
     * True only when the Persian content exists and its pages array is non-null with at least one
     * entry; an empty array counts as having no Persian version.
     */
    public boolean hasPersian() {
        return getPersian() != null && getPersian().getPages() != null && getPersian().getPages().length > 0;
    }

    /**
     * Same test as hasPersian, but it reads getPages_en from the English content instead of
     * getPages.
     */
    public boolean hasEnglish() {
        return getEnglish() != null && getEnglish().getPages_en() != null && getEnglish().getPages_en().length > 0;
    }

    /**
     * For the chosen language, the entry counts as free if that language has no pages, or its
     * price type is null or empty, "0" or "free". For example, a price type of "1" with pages
     * present gives false, but the same "1" with an empty pages array gives true. The hasPersian
     * and hasEnglish checks come first, and || stops at the first true term, so getPrice_type is
     * never called on null content.
     */
    public boolean isFree(boolean isEnglish) {
        return isEnglish ? (!hasEnglish() || TextUtils.isEmpty(getEnglish().getPrice_type()) || getEnglish().getPrice_type().equals("0") || getEnglish().getPrice_type().equals("free")) : (!hasPersian() || TextUtils.isEmpty(getPersian().getPrice_type()) || getPersian().getPrice_type().equals("0") || getPersian().getPrice_type().equals("free"));
    }

    /**
     * Returns the same post_visit field as getPost_visit, with no adjustment.
     */
    public int getRealPost_visit() {
        return post_visit;
    }
}
