/*
 * Stand-in for the Mitac hardware barcode reader SDK (com.mitac.lib.bcr): the connection to the
 * device's reader service. No such reader is attached on this host, so status() answers -1 ("no
 * reader") and bind/unbind do nothing; the listener is kept but never called by the stand-in.
 */
package com.mitac.lib.bcr;

import android.content.Context;

public class McBcrConnection {

    /**
     * What status() answers when no reader is present.
     */
    public static final int NO_READER = -1;

    private final Context context;
    private MiBcrListener listener;

    public McBcrConnection(Context context) {
        this.context = context;
    }

    public void setListener(MiBcrListener listener) {
        this.listener = listener;
    }

    /**
     * Would connect to the reader service; there is none here, so this does nothing.
     */
    public void bind() {
    }

    /**
     * Would disconnect from the reader service; safe to call whether or not bind() was called.
     */
    public void unbind() {
    }

    /**
     * The reader's status code; always -1, as no reader is attached.
     */
    public int status() {
        return NO_READER;
    }
}
