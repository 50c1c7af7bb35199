/*
 * Describes a category whose values come in one of two field sets, plain category_* or
 * mcategory_*. isMagazineCategory decides which set is in use, and getColor uses that choice to
 * parse the matching color string, falling back to a fixed color when parsing fails. The data,
 * categories and mcategories fields let the same type wrap one nested category or arrays of them.
 */
package cyrato.model;

import android.graphics.Color;

public class Category {
    private String category_name;
    private String category_icon;
    private String category_detail;
    private String category_color;

    private String mcategory_name;
    private String mcategory_icon;
    private String mcategory_detail;
    private String mcategory_color;

    private Category data;
    private Category[] categories;
    private Category[] mcategories;

    /**
     * Transient, so Java serialization and Gson's default settings skip it; it changes only
     * through setFetched.
     */
    private transient boolean fetched;
    /**
     * Unlike fetched, it is not transient.
     */
    private String tag;

    public String getMcategory_color() {
        return mcategory_color;
    }

    public void setMcategory_color(String mcategory_color) {
        this.mcategory_color = mcategory_color;
    }

    public String getMcategory_detail() {
        return mcategory_detail;
    }

    public void setMcategory_detail(String mcategory_detail) {
        this.mcategory_detail = mcategory_detail;
    }

    public String getMcategory_icon() {
        return mcategory_icon;
    }

    public void setMcategory_icon(String mcategory_icon) {
        this.mcategory_icon = mcategory_icon;
    }

    public String getMcategory_name() {
        return mcategory_name;
    }

    public void setMcategory_name(String mcategory_name) {
        this.mcategory_name = mcategory_name;
    }

    public Category[] getMcategories() {
        return mcategories;
    }

    public void setMcategories(Category[] mcategories) {
        this.mcategories = mcategories;
    }

    public Category getData() {
        return data;
    }

    public void setData(Category data) {
        this.data = data;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public String getCategory_color() {
        return category_color;
    }

    public void setCategory_color(String category_color) {
        this.category_color = category_color;
    }

    public String getCategory_detail() {
        return category_detail;
    }

    public void setCategory_detail(String category_detail) {
        this.category_detail = category_detail;
    }

    public String getCategory_icon() {
        return category_icon;
    }

    public void setCategory_icon(String category_icon) {
        this.category_icon = category_icon;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getColor() {
        // Color.parseColor throws on a null or badly formed string. Catching Throwable turns any
        // such failure into the fixed fallback color below, so a null category_color returns the
        // fallback.
        try {
            if (isMagazineCategory()) {
                return Color.parseColor(mcategory_color);
            } else {
                return Color.parseColor(category_color);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return Color.parseColor("#b60ae0");
        }
    }

    /**
     * True only when the mcategory name is set and the plain name is null. If both names are set,
     * this is false and the plain fields are used.
     */
    public boolean isMagazineCategory() {
        return (mcategory_name != null && category_name == null);
    }

    public boolean isFetched() {
        return fetched;
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
