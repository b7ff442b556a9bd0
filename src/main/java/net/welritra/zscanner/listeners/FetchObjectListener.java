package net.welritra.zscanner.listeners;

/**
 * Callback carrying only a fetch result, with no error path.
 */
public interface FetchObjectListener<T> {
    public void done(T result);
}
