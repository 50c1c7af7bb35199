/*
 * Keeps one shared, eagerly created object holding the current list type, about type, feed,
 * magazine, content, category and payment, so any caller can set a value through getInstance and
 * another can read it later. Each field starts as null and keeps its value until a setter replaces
 * it. Access is not synchronized.
 */
package cyrato.instance;

import cyrato.activity.AboutActivity;
import cyrato.activity.DataListActivity;
import cyrato.model.Category;
import cyrato.model.Content;
import cyrato.model.Feed;
import cyrato.model.Magazine;
import cyrato.model.Payment;

public class AppInstance {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AppInstance instance = new AppInstance();

    public static AppInstance getInstance() {
        return instance;
    }

    /**
     * Private so the static field stays the only instance.
     */
    private AppInstance() {
    }

    /**
     * Null until setDataListType is called; nothing here resets it.
     */
    private DataListActivity.DataType dataListType;

    public DataListActivity.DataType getDataListType() {
        return dataListType;
    }

    public void setDataListType(DataListActivity.DataType dataListType) {
        this.dataListType = dataListType;
    }

    private AboutActivity.AboutType aboutType;

    public AboutActivity.AboutType getAboutType() {
        return aboutType;
    }

    public void setAboutType(AboutActivity.AboutType aboutType) {
        this.aboutType = aboutType;
    }

    private Feed feed;

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public Feed getFeed() {
        return feed;
    }

    private Magazine magazine;

    public void setMagazine(Magazine magazine) {
        this.magazine = magazine;
    }

    public Magazine getMagazine() {
        return magazine;
    }

    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    private Category category;

    public void setCategory(Category category) {
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    private Payment payment;

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Payment getPayment() {
        return payment;
    }
}
