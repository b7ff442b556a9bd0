/*
 * Stand-in for ZBarScannerView of the dm7 barcodescanner ZBar library: the camera preview view that
 * decodes barcodes and hands each one to a ResultHandler. The real view loads Android-only native
 * code; this one is a plain FrameLayout that the layout can inflate. There is no camera here, so
 * startCamera/stopCamera only record the state; results are handed to the handler by the caller.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    /**
     * Receives each decoded barcode.
     */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * There is no camera; this only marks the preview as started.
     */
    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }
}
