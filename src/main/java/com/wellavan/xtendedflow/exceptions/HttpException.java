/*
 * Checked exception that carries a message plus the HTTP status code to report, read back through
 * getErrorCode.
 */
package com.wellavan.xtendedflow.exceptions;

public class HttpException extends Exception {

    private final int errorCode;

    public HttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
