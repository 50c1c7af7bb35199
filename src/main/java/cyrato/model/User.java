/*
 * Holds an account's identity and invite state: avatar, token, phone number, username, SMS code,
 * push token, invite code and counters, wallet amount, new message count, subscription gift and an
 * optional Profile. A nested User in data lets one instance wrap the actual user. getFullName
 * chooses which name to show, preferring the profile over the username.
 */
package cyrato.model;

import android.text.TextUtils;

public class User {
    private String avatar;
    private String token;
    private String phone_number;
    private String username;
    private String sms_code;
    private User data;
    /**
     * Wallet amount and invite counters are doubles and default to 0.0 when no value is set.
     */
    private double wallet_invite;
    private double invite_effective_counter;
    private double invite_counter;
    /**
     * May be null, so code that reads it must check first, as getFullName does.
     */
    private Profile profile;
    /**
     * Ints that default to 0 when no value is set.
     */
    private int new_messages;
    private int subscribe_gift;
    private String invite_code;
    private String push_token;

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public String getPush_token() {
        return push_token;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public double getWallet_invite() {
        return wallet_invite;
    }

    public void setWallet_invite(double wallet_invite) {
        this.wallet_invite = wallet_invite;
    }

    public double getInvite_effective_counter() {
        return invite_effective_counter;
    }

    public void setInvite_effective_counter(double invite_effective_counter) {
        this.invite_effective_counter = invite_effective_counter;
    }

    public double getInvite_counter() {
        return invite_counter;
    }

    public void setInvite_counter(double invite_counter) {
        this.invite_counter = invite_counter;
    }

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the profile name only when a profile exists and its name is neither null nor empty;
     * otherwise it falls back to username, which may itself be null. For example, a profile whose
     * name is "" yields the username.
     */
    public String getFullName() {
        return (profile != null && !TextUtils.isEmpty(profile.getName())) ? profile.getName() : username;
    }

    public void setNew_messages(int new_messages) {
        this.new_messages = new_messages;
    }

    public int getNew_messages() {
        return new_messages;
    }

    public int getSubscribe_gift() {
        return subscribe_gift;
    }

    public void setSubscribe_gift(int subscribe_gift) {
        this.subscribe_gift = subscribe_gift;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }
}
