/*
 * Holds an app version set by the constructor, plus text fields, update details (last_version,
 * download_link, force_update), support text and gift days, all through plain getters and setters.
 * The information and data fields hold nested values of the same type, so one instance can wrap
 * another.
 */
package cyrato.model;

public class Handshake {
    private int app_version;
    private String welcome_text;
    private String share_text;
    private String subscription_text;
    private String about_text;
    private String rules_text;

    /**
     * An int like app_version; this class makes no comparison between the two.
     */
    private int last_version;
    private String download_link;
    /**
     * A boolean, so it reads false when never set.
     */
    private boolean force_update;

    private String support_text;
    /**
     * Kept as a String, not a number; no conversion is done here.
     */
    private String gift_free_days;

    private Handshake information;

    private Handshake data;

    public String getSupport_text() {
        return support_text;
    }

    public void setSupport_text(String support_text) {
        this.support_text = support_text;
    }

    public String getGift_free_days() {
        return gift_free_days;
    }

    public void setGift_free_days(String gift_free_days) {
        this.gift_free_days = gift_free_days;
    }

    /**
     * The only constructor, so any instance created in code must pass an app version; there is no
     * no-argument constructor.
     */
    public Handshake(int app_version) {
        this.app_version = app_version;
    }

    public int getApp_version() {
        return app_version;
    }

    public void setApp_version(int app_version) {
        this.app_version = app_version;
    }

    public Handshake getInformation() {
        return information;
    }

    public void setInformation(Handshake information) {
        this.information = information;
    }

    public Handshake getData() {
        return data;
    }

    public void setData(Handshake data) {
        this.data = data;
    }

    public int getLast_version() {
        return last_version;
    }

    public void setLast_version(int last_version) {
        this.last_version = last_version;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getDownload_link() {
        return download_link;
    }

    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public String getRules_text() {
        return rules_text;
    }

    public void setRules_text(String rules_text) {
        this.rules_text = rules_text;
    }

    public String getAbout_text() {
        return about_text;
    }

    public void setAbout_text(String about_text) {
        this.about_text = about_text;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getWelcome_text() {
        return welcome_text;
    }

    public void setWelcome_text(String welcome_text) {
        this.welcome_text = welcome_text;
    }

    public String getSubscription_text() {
        return subscription_text;
    }

    public void setSubscription_text(String subscription_text) {
        this.subscription_text = subscription_text;
    }
}
