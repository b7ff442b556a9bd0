/*
 * Stand-in for the Mitac hardware barcode reader SDK (com.mitac.lib.bcr): the callback the reader
 * service calls with a decoded barcode and with status changes.
 */
package com.mitac.lib.bcr;

import com.mitac.lib.bcr.utils.BARCODE;

public interface MiBcrListener {

    /**
     * A barcode was read: its symbology, the decoded text and its length.
     */
    void onScanned(BARCODE.TYPE type, String decodedData, int codeLength);

    /**
     * The reader's status changed to the given code.
     */
    void onStatusChanged(int status);
}
