package net.welritra.zscanner.rest.request;

/**
 * Login body. Not a BaseRequest: there is no process or secret before login.
 */
public class LoginRequest {
    private String scannerId;
    private String pin;

    public String getScannerId() {
        return scannerId;
    }

    public void setScannerId(String scannerId) {
        this.scannerId = scannerId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
