package com.cmcm.ad.utils.rom;

import org.apache.http.HttpResponse;

/**
 * Classifies how one HTTP request ended, as the error code of the remote-load report.
 */
public final class NetworkTracker {

    public enum ErrorType {
        PROTOCOL_ERROR(1),
        TIMEOUT(2),
        CONNECT_ERROR(3),
        NO_RESPONSE(4),
        IO_ERROR(5);

        final int code;

        ErrorType(int code) {
            this.code = code;
        }
    }

    /**
     * Set by the caller when the request throws; null while it has not failed.
     */
    public ErrorType errorType;
    private int statusCode;

    public void parseResponse(HttpResponse response) {
        if (response != null && response.getStatusLine() != null) {
            statusCode = response.getStatusLine().getStatusCode();
        }
    }

    /**
     * 255 when the request got an answer with status 200; the error type's code when it failed;
     * else the HTTP status.
     */
    public int getErrorCode() {
        if (errorType != null) {
            return errorType.code;
        }
        if (statusCode == 200) {
            return 255;
        }
        return statusCode;
    }
}
