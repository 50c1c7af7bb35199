package cyrato.lib;

/**
 * Marker for the app's own views and adaptors.
 */
public interface ViewInterface {
}
