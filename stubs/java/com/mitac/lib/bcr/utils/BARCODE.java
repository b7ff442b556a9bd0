/*
 * Stand-in for the Mitac hardware barcode reader SDK (com.mitac.lib.bcr.utils.BARCODE): the
 * barcode symbologies the reader reports, each with a readable name.
 */
package com.mitac.lib.bcr.utils;

import android.content.Context;

public class BARCODE {

    private BARCODE() {
    }

    public enum TYPE {
        UNKNOWN("Unknown"),
        EAN8("EAN-8"),
        EAN13("EAN-13"),
        UPCA("UPC-A"),
        CODE39("Code 39"),
        CODE128("Code 128"),
        INTERLEAVED_2_OF_5("Interleaved 2 of 5"),
        QR_CODE("QR Code");

        private final String readableName;

        TYPE(String readableName) {
            this.readableName = readableName;
        }

        /**
         * The readable name of the symbology, such as "EAN-13"; the context is not needed here.
         */
        public String name(Context context) {
            return readableName;
        }
    }
}
