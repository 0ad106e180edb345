/*
 * Stand-in for the Android BOS client (not served by any registry here): a request the storage
 * service refused or that never got an answer.
 */
package com.baidubce;

public class BceServiceException extends RuntimeException {

    public BceServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
