package com.niit.parentapp.model;

/**
 * Key/value pair whose toString returns Value, so string conversion shows only the value.
 */
public class SessionResponse {
    public String Key;
    public String Value;

    public String toString() {
        return Value;
    }
}
