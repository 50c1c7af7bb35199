/*
 * Carries the result of a payment or subscription request: a link, the related Package, whether
 * the user is subscribed and a remaining count, with a nested Payment in data for wrapped
 * responses.
 */
package cyrato.model;

public class Payment {
    private String link;
    private Payment data;
    private Package aPackage;
    /**
     * Boxed Boolean and Integer, so each stays null when never set; unboxing a null into boolean
     * or int throws NullPointerException.
     */
    private Boolean isSubed;
    private Integer remain;

    public Integer getRemain() {
        return remain;
    }

    public void setRemain(Integer remain) {
        this.remain = remain;
    }

    public Boolean getSubed() {
        return isSubed;
    }

    public void setSubed(Boolean subed) {
        isSubed = subed;
    }

    public Package getaPackage() {
        return aPackage;
    }

    public void setaPackage(Package aPackage) {
        this.aPackage = aPackage;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Payment getData() {
        return data;
    }

    public void setData(Payment data) {
        this.data = data;
    }
}
