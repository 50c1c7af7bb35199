/*
 * Holds a server result: its success flag, a status string, messages in several languages and an
 * optional nested Error. isError and isLogout sort the result from these fields, and getMessage
 * chooses which text to show.
 */
package cyrato.lib.model;

import cyrato.lib.BaseApplication;

public class Error {

    private Boolean success;
    /**
     * The nested Error is read only by getMessage, as the last place to find a message.
     */
    private Error error;
    private String message;
    private String english_message;
    private String farsi_message;
    private String status;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEnglish_message() {
        return english_message;
    }

    public void setEnglish_message(String english_message) {
        this.english_message = english_message;
    }

    public String getFarsi_message() {
        return farsi_message;
    }

    public void setFarsi_message(String farsi_message) {
        this.farsi_message = farsi_message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Check Status Error
     *
     * @return TRUE: ERROR
     */
    public boolean isError() {
        // && binds tighter than ||, so this is true when status is "failure" in any case, or when
        // success is false. For example, status "ok" with success false still counts as an error.
        return status != null && status.equalsIgnoreCase("failure") || (success != null && !success);
    }

    /**
     * Check Status Error
     *
     * @return TRUE: Logout
     */
    public boolean isLogout() {
        return status != null && status.equalsIgnoreCase("logout");
    }

    public String getMessage() {
        // The Farsi text wins only when the app language is FA. After that come english_message,
        // then message, then the nested error's message, and null when none is set.
        if (farsi_message != null && BaseApplication.getLanguage() == BaseApplication.Language.FA) {
            return farsi_message;
        } else if (english_message != null) {
            return english_message;
        } else if (message != null) {
            return message;
        } else if (error != null && error.message != null) {
            return error.message;
        }
        return null;
    }
}
