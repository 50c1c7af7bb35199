/*
 * Holds one post's fields behind plain getters and setters. The data, posts and post fields are of
 * the same type, so one class can carry a single post, a nested post or an array of posts.
 * getShareText joins title and brief with a fixed label and web address into a text for sharing.
 */
package cyrato.model;

public class Feed {

    private String post_id;
    private String post_image;
    private String post_title;
    private String post_brief;
    private String category_name;
    private String create_date;
    private int post_visit;
    /**
     * An int here, so it reads 0 when unset.
     */
    private int category_color;
    private int post_rate;
    private String[] post_tags;
    private Feed data;
    private Feed[] posts;
    private Feed post;

    public Feed() {
    }

    /**
     * Sets only the post id; every other field keeps its default.
     */
    public Feed(String id) {
        this.post_id = id;
    }

    public Feed getData() {
        return data;
    }

    public void setData(Feed data) {
        this.data = data;
    }

    public Feed[] getPosts() {
        return posts;
    }

    public void setPosts(Feed[] posts) {
        this.posts = posts;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getPost_brief() {
        return post_brief;
    }

    public void setPost_brief(String post_brief) {
        this.post_brief = post_brief;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_image() {
        return post_image;
    }

    public void setPost_image(String post_image) {
        this.post_image = post_image;
    }

    public int getPost_rate() {
        return post_rate;
    }

    public void setPost_rate(int post_rate) {
        this.post_rate = post_rate;
    }

    public String[] getPost_tags() {
        return post_tags;
    }

    public void setPost_tags(String[] post_tags) {
        this.post_tags = post_tags;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public int getPost_visit() {
        return post_visit;
    }

    /**
     * Returns the same value as getPost_visit.
     */
    public int getRealPost_visit() {
        return post_visit;
    }

    public void setPost_visit(int post_visit) {
        this.post_visit = post_visit;
    }

    public void setCategory_color(int category_color) {
        this.category_color = category_color;
    }

    public int getCategory_color() {
        return category_color;
    }

    public Feed getPost() {
        return post;
    }

    public void setPost(Feed post) {
        this.post = post;
    }

    /**
     * Builds the title, a blank line, the brief, two blank lines, then the label and the address
     * on a new line; with title A and brief B, the text starts with A, two newlines, then B. A
     * null title or brief appears as the text null, by Java string concatenation.
     */
    public String getShareText() {
        return getPost_title() +
                "\n\n" +
                getPost_brief() +
                "\n\n\n" +
                "در مجله‌خوان بخوانید: " +
                "\nhttps://app.readerapp.example/articles";
    }

}
