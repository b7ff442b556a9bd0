package net.welritra.zscanner.rest.request;

/**
 * Registers the chosen events; ids is one comma-joined string, such as "ev1,ev2".
 */
public class RegisterEventsRequest extends BaseRequest {
    private String ids;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }
}
