/*
 * Separators for joining pairs as a=1&b=2, plus a reassignable URL.
 */
package com.niit.parentapp.CCAvenue_utility;

public class Constants {
    public static final String PARAMETER_SEP = "&";
    public static final String PARAMETER_EQUALS = "=";
    public static String TRANS_URL = "";
}
