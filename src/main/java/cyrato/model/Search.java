/*
 * Groups search results by kind: blogs and posts as Feed arrays, magazines and magazine posts
 * (mposts) as Magazine arrays. A nested Search in data lets one instance wrap the actual result
 * set.
 */
package cyrato.model;

public class Search {

    private Feed[] blogs;

    private Feed[] posts;

    private Magazine[] magazines;

    private Magazine[] mposts;

    private Search data;

    public Magazine[] getMagazines() {
        return magazines;
    }

    public void setMagazines(Magazine[] magazines) {
        this.magazines = magazines;
    }

    public Feed[] getBlogs() {
        return blogs;
    }

    public void setBlogs(Feed[] blogs) {
        this.blogs = blogs;
    }

    public Search getData() {
        return data;
    }

    public void setData(Search data) {
        this.data = data;
    }

    public Magazine[] getMposts() {
        return mposts;
    }

    public void setMposts(Magazine[] mposts) {
        this.mposts = mposts;
    }

    public Feed[] getPosts() {
        return posts;
    }

    public void setPosts(Feed[] posts) {
        this.posts = posts;
    }
}
