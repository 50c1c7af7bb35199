/*
 * Wraps an array of Magazine entries under one data field.
 */
package cyrato.model;

public class Tags {
    private Magazine[] data;

    public Magazine[] getData() {
        return data;
    }

    public void setData(Magazine[] data) {
        this.data = data;
    }
}
