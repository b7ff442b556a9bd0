package net.welritra.zscanner.rest.request;

/**
 * Body of every API call after login: the process name and the session secret.
 */
public class BaseRequest {
    private String process;
    private String secret;

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
