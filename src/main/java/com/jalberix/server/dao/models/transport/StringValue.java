package com.jalberix.server.dao.models.transport;

/**
 * Wraps a single string so it travels as a JSON object.
 */
public class StringValue {
    private String value;


    public StringValue() {
    }

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
