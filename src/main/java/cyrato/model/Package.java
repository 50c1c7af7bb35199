/*
 * Describes a purchasable package: its name, detail, icon, id, price before and after discount,
 * score, display color and voucher code. Instances can nest, through data for a wrapped single
 * package and categories for a list of them. getColor turns the stored color string into an
 * Android color int for display.
 */
package cyrato.model;

import android.graphics.Color;

public class Package {
    /**
     * Stored as text and only turned into a color int when getColor is called.
     */
    private String package_color;
    private String package_detail;
    private String package_name;
    /**
     * Prices and score are doubles and default to 0.0 when no value is set.
     */
    private double package_price;
    private double price_after_discount;
    private double package_score;
    private String package_id;
    private String icon;
    private Package[] categories;
    private Package data;
    private String voucher_code;

    public Package getData() {
        return data;
    }

    public void setData(Package data) {
        this.data = data;
    }

    public Package[] getCategories() {
        return categories;
    }

    public void setCategories(Package[] categories) {
        this.categories = categories;
    }

    public String getPackage_color() {
        return package_color;
    }

    public void setPackage_color(String package_color) {
        this.package_color = package_color;
    }

    public String getPackage_detail() {
        return package_detail;
    }

    public void setPackage_detail(String package_detail) {
        this.package_detail = package_detail;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public double getPackage_price() {
        return package_price;
    }

    public void setPackage_price(double package_price) {
        this.package_price = package_price;
    }

    public double getPrice_after_discount() {
        return price_after_discount;
    }

    public void setPrice_after_discount(double price_after_discount) {
        this.price_after_discount = price_after_discount;
    }

    public double getPackage_score() {
        return package_score;
    }

    public void setPackage_score(double package_score) {
        this.package_score = package_score;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color like "red".
     * Any failure while parsing, such as a malformed string like "abc", is caught and the method
     * returns opaque Color.BLACK, so callers always get a usable color int.
     */
    public int getColor() {
        try {
            return Color.parseColor(package_color);
        } catch (Throwable e) {
            e.printStackTrace();
            return Color.BLACK;
        }
    }

    public void setVoucher_code(String voucher_code) {
        this.voucher_code = voucher_code;
    }

    public String getVoucher_code() {
        return voucher_code;
    }
}
