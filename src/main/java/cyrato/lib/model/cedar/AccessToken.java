package cyrato.lib.model.cedar;

/**
 * Map service access token. expired is set locally when its timer runs out.
 */
public class AccessToken {

    private String access_token;
    private long expires_in;
    private boolean expired;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
