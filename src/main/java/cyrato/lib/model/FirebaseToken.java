package cyrato.lib.model;

/**
 * Push token as made on the device (new) and as last sent to the server (old).
 */
public class FirebaseToken {

    private String newToken;
    private String oldToken;

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    /**
     * @return True - the new token has not been sent yet
     */
    public boolean hasUpdate() {
        return newToken != null && !newToken.equals(oldToken);
    }
}
