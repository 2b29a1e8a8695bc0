package com.jalberix.android.driver.entities;

/**
 * code and message default to 0 and null when the reply leaves them unset.
 */
public class StatusResponse {

    /** Код возврата */
    public int code;

    /** Текстовое описание */
    public String message;

}
