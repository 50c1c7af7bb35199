/*
 * Plain holder for one media item: an image address, caption and index, plus a link and a quality
 * label, with a nested Media in data for wrapped responses.
 */
package cyrato.model;

public class Media {
    private String image_address;
    private String image_caption;
    /**
     * Position of the image, defaulting to 0 when no value is set.
     */
    private int image_index;
    private String link;
    private String quality;
    /**
     * A nested Media that lets one object wrap another, so callers may need getData to reach the
     * actual item.
     */
    private Media data;
    private String image_link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public Media getData() {
        return data;
    }

    public void setData(Media data) {
        this.data = data;
    }

    public String getImage_address() {
        return image_address;
    }

    public void setImage_address(String image_address) {
        this.image_address = image_address;
    }

    public String getImage_caption() {
        return image_caption;
    }

    public void setImage_caption(String image_caption) {
        this.image_caption = image_caption;
    }

    public int getImage_index() {
        return image_index;
    }

    public void setImage_index(int image_index) {
        this.image_index = image_index;
    }

    public String getImage_link() {
        return image_link;
    }

    public void setImage_link(String image_link) {
        this.image_link = image_link;
    }
}
