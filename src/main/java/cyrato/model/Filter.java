package cyrato.model;

/**
 * Request body of the list and search routes. Unset fields stay null, and Gson leaves null fields
 * out, so a filter narrows the result only by the fields that were set.
 */
public class Filter {
    private String category_name;
    private String mcategory_name;
    private String input;

    public Filter() {
    }

    /**
     * A filter with no field set, asking for everything. Callers narrow it afterwards, e.g. by a
     * category name or a search text.
     */
    public static Filter full() {
        return new Filter();
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * Stored in mcategory_name, the JSON key of magazine categories.
     */
    public void setMCategory_name(String mcategory_name) {
        this.mcategory_name = mcategory_name;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
