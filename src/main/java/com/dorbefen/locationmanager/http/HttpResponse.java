/*
 * Holds one HTTP exchange's status code and body text; isSuccess accepts only the 2xx range, so
 * 199 and 300 both fail.
 */
package com.dorbefen.locationmanager.http;

/** A server's answer to a sync request. */
public final class HttpResponse {
    public final int status;
    public final String responseText;

    public HttpResponse(int status, String responseText) {
        this.status = status;
        this.responseText = responseText;
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }
}
