/*
 * Base response with an error code and message, set to zero and null by the no-argument
 * constructor.
 */
package com.jalberix.android.driver.entities;

public class CommonResponse {

    public final int errorCode;
    public final String errorMessage;

    public CommonResponse() {
        errorCode = 0;
        errorMessage = null;
    }

}
