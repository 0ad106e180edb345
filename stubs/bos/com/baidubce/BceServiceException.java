package com.baidubce;

/**
 * Stand-in for the Android BOS client (not served by any registry here): a request the storage
 * service refused (statusCode is the HTTP status) or that never got an answer (statusCode 0).
 */
public class BceServiceException extends RuntimeException {

    private final int statusCode;

    public BceServiceException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
