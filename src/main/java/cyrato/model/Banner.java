/*
 * Holds the fields of one banner, read and written through plain getters and setters with no
 * logic. The data and banners fields let the same type carry either a single nested banner or an
 * array of banners. One class can therefore describe both an item and a wrapper around items.
 */
package cyrato.model;

public class Banner {
    private String magazines_id;
    private String post_id;
    private String banner_detail;
    private String banner_icon;
    private String banner_name;
    /**
     * An int, so it reads 0 when never set.
     */
    private int banner_order;
    private Banner data;
    /**
     * Array of the same type, each element itself a Banner with these fields.
     */
    private Banner[] banners;

    public Banner getData() {
        return data;
    }

    public void setData(Banner data) {
        this.data = data;
    }

    public Banner[] getBanners() {
        return banners;
    }

    public void setBanners(Banner[] banners) {
        this.banners = banners;
    }

    public String getBanner_detail() {
        return banner_detail;
    }

    public void setBanner_detail(String banner_detail) {
        this.banner_detail = banner_detail;
    }

    public String getBanner_icon() {
        return banner_icon;
    }

    public void setBanner_icon(String banner_icon) {
        this.banner_icon = banner_icon;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public int getBanner_order() {
        return banner_order;
    }

    public void setBanner_order(int banner_order) {
        this.banner_order = banner_order;
    }

    public String getMagazines_id() {
        return magazines_id;
    }

    public void setMagazines_id(String magazines_id) {
        this.magazines_id = magazines_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
