/*
 * Stand-in for the CC video SDK, which no registry serves: a failed download.
 */
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {

    public DreamwinException(String message, Throwable cause) {
        super(message, cause);
    }
}
