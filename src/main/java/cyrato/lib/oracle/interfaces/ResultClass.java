/*
 * Implements every ResultInterface callback with an empty body, so a caller can subclass it and
 * override only the callbacks it needs.
 */
package cyrato.lib.oracle.interfaces;

public class ResultClass implements ResultInterface {
    @Override
    public void onBefore() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onConnection() {

    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onError(String error) {

    }

}
