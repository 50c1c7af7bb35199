package cyrato.model;

/**
 * The editable part of a user, sent as profile inside a User by setProfile.
 */
public class Profile {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
