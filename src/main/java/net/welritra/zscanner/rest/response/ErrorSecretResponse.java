/*
 * Response body with one boolean, error_secret, which reads false until something sets it.
 */
package net.welritra.zscanner.rest.response;

public class ErrorSecretResponse {
    private boolean error_secret;

    public boolean isError_secret() {
        return error_secret;
    }

    public void setError_secret(boolean error_secret) {
        this.error_secret = error_secret;
    }
}
