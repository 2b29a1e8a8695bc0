package com.jalberix.android.driver.network;

/**
 * The server answered with an HTTP status that is not a success; the status is the error code.
 */
public class ServerErrorException extends Exception {

    private final int errorCode;

    public ServerErrorException(int errorCode) {
        super("Server error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
