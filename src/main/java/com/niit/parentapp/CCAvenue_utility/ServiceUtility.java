package com.niit.parentapp.CCAvenue_utility;

/**
 * Helpers for the gateway's post parameters.
 */
public class ServiceUtility {

    /** "" for null, else the value itself. */
    public static Object chkNull(Object value) {
        return value == null ? "" : value;
    }

    /** "name=value&amp;" for a value that is set, else "". */
    public static String addToPostParams(String name, String value) {
        if (value == null) {
            return "";
        }
        // Each pair ends with the separator, so pairs can be joined with no extra step.
        return name + Constants.PARAMETER_EQUALS + value + Constants.PARAMETER_SEP;
    }
}
