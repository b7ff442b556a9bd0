package net.welritra.zscanner.models;

/**
 * A page shown between a scan and its result. The accessors keep the snake_case of the fields, so
 * the JSON names are image_url, header, btn_ok and btn_cancel, as in LoginResponse.
 */
public class IntermediatePage {
    private String image_url;
    private String header;
    private String btn_ok;
    private String btn_cancel;

    public IntermediatePage() {
    }

    public String getImage_url() {
        return image_url;
    }

    public String getHeader() {
        return header;
    }

    public String getBtn_ok() {
        return btn_ok;
    }

    public String getBtn_cancel() {
        return btn_cancel;
    }
}
