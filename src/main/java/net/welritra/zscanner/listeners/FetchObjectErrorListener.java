package net.welritra.zscanner.listeners;

/**
 * Callback for a fetch: a result, a logout, or an error message.
 */
public interface FetchObjectErrorListener<T> {
    void done(T result);
    void logout();
    void error(String errorMsg);
}
