package net.welritra.zscanner.rest.response;

/**
 * Reply of TestRestClient.test(). Nothing reads a field of it; the Jackson converter only needs a
 * bean to read the reply into, so it has no properties.
 */
public class TestLoginResponse {
}
