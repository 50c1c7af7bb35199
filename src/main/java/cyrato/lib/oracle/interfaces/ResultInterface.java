/*
 * Callbacks for a request; the result and the error each arrive as a String.
 */
package cyrato.lib.oracle.interfaces;

public interface ResultInterface {

    void onBefore();

    void onRetry();

    void onConnection();

    void onResult(String result);

    void onError(String error);

}
