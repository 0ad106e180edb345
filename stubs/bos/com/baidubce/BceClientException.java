/*
 * Stand-in for the Android BOS client (not served by any registry here): a request that never got an
 * answer, or, as its BceServiceException subclass, one the storage service refused.
 */
package com.baidubce;

public class BceClientException extends RuntimeException {

    public BceClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
