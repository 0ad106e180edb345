/*
 * Stand-in for the Android BOS client (not served by any registry here): a request the storage
 * service refused.
 */
package com.baidubce;

public class BceServiceException extends BceClientException {

    public BceServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
