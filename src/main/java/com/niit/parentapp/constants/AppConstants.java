/*
 * Holds the app's fixed keys, flag values, status codes and password-policy messages as static
 * constants, so code that uses them shares one spelling. Top-level constants are grouped loosely
 * by topic. The nested classes TransPortRouteGPSDesk, PUT_EXTRA and Pref gather smaller sets,
 * reached as AppConstants.Pref.X and so on. Every field is a compile-time constant and nothing
 * here holds state.
 */
package com.niit.parentapp.constants;

public class AppConstants {
    /**
     * This is the only int here; every other constant is a String value.
     */
    public final static int PERMISSION_REQUEST_CODE = 100;

    public final static String WHERE = "Where";
    public final static String FROM = "From";
    public final static String SPLASH = "splash";
    public final static String LOGIN_SCREEN = "login_screen";
    /**
     * Values need not follow their names, as with this one and PICK_UP below; code matches on the
     * value, so go by the string.
     */
    public final static String OTP_SCREEN = "sch";
    public final static String LOGIN = "login";
    public final static String START_DATE = "start_date";
    public final static String END_DATE = "end_date";
    public final static String MONTH = "month";
    public final static String SELECT_YEAR = "select_year";
    public final static String CIRCULAR_ID = "circularID";
    public final static String MESSAGE_ID = "message_id";

    public final static String TRANSATION_STATUS = "transation_status";

    public static final String PRIVACY = "Privacy";
    public static final String SUPPORT = "Support";

    public final static String HOME_SCREEN = "home_screen";
    /**
     * Spellings such as moore_Fragment and returened_date are the real values. A key matches only
     * by exact text, so editing one stops finding anything stored or passed under the old
     * spelling.
     */
    public final static String MORE_FRAGMENT = "moore_Fragment";
    public final static String SIBLING_FRAGMENT = "sibling_Fragment";
    public final static String MY_PROFILE_FRAGMENT = "My_Profile_Fragment";

    public final static String IS_BOOKED = "is_booked";
    public final static String RETUREND_DATE = "returened_date";
    public final static String ISSUE_RETUREND_ID = "issue_returened_id";
    public final static String ISSUE_DATE = "issue_date";
    public final static String PAY_AMOUNT = "pay_amount";
    /**
     * USER_Name and USER_NAME hold the same text, so both name one and the same key.
     */
    public final static String USER_Name = "user_name";

    public final static String RECEIPT_ID = "receipt_id";
    public final static String USER_ID = "userId";

    public final static String CALENDAR_INDEX = "CalendarIndex";

    public final static String SET_IMAGE = "set_image";

    public final static String CREARED_FOR_USER_ID = "created_For_User_ID";

    public static final String SAVE_SESSION_VALUE = "SAVE_SESSION_VALUE";
    public static final String SAVE_SESSION_FOR_PDF = "SAVE_SESSION_FOR_PDF";


    public final static String BASE_URL = "base_URL";
    public final static String SCHOOL_URL_RAD = "school_URL_rad";
    public final static String ADD_MORE_SCHOOL = "addMoreSchool";
    public final static String ADD_SCHOOL = "addSchool";
    public final static String RADIO_BUTTON_ID = "radio_button_id";
    public final static String SIBLING_PIC = "siblingPic";
    public final static String CLICK_PICTURE = "no_click_picture";
    public final static String DELIVERY = "no_deliver";
    public final static String DELIVERY_FINISHED = "no_delivery";
    public final static String PICKUP_FINISHED = "no_finished";
    public final static String PICK_UP = "no";
    public final static String REPORT_URL = "report_url";

    public final static String NOTIFICATION_STATUS = "Notification_status";
    public final static String ORDER_ID = "order_id";
    public final static String BOOK_ID = "book_iD";
    public final static String BOOK_NAME = "book_name";
    public final static String BOOK_STATUS = "book_status";
    public final static String AUTHOR_NAME = "author_name";
    public final static String ACCESSION_NO = "accessionNo";
    public final static String PUBLISHER_NAME = "publisher_name";

    /**
     * Three constants share the value "1": DEVICETYPE, VALUE_ONE and
     * TransPortRouteGPSDesk.GPSDESK_FOR_WEB_VIEW. A comparison against the text alone can't tell
     * which one was meant.
     */
    public final static String DEVICETYPE = "1";
    public final static String DEVICETOKEN = "deviceToken";

    /**
     * Status codes are text, not numbers, so a code held as a number must become a String before
     * matching; for example, "200" equals STATUS_CODE_SUCCESS but the Integer 200 does not.
     */
    public final static String STATUS_CODE_101 = "101";
    public final static String STATUS_CODE_SUCCESS = "200";
    public final static String STATUS_CODE_501 = "501";
    public final static String USER_NAME = "user_name";
    public final static String OLD_PASSWORD = "oldPassword";

    public static final String INSTALLMENT = "installment";

    public static final String TEACHER_ID = "teacher_id";
    public static final String TEACHER_IMAGE = "teacher_image";
    public static final String PROFILE_PIC = "profilePic";
    public static final String SCHOOLURL = "schoolUrl";
    public static final String PAYMENT_SESSION_ID = "paymentSessionId";

    public final static String STUDENT_ID = "student_id";
    public final static String LOGIN_RESPONSE_DATA = "loginResponseData";
    /**
     * The value is the text "false", not a boolean; Boolean.parseBoolean turns it into false.
     */
    public static final String RIDER_INSTRUCTION = "false";

    public static final String PREF_CCAVENUE_RSA_RESPONSE_CODE = "PREF_CCAVENUE_RSA_RESPONSE_CODE";
    public final static String TYPE = "type";
    public final static String TYPE_COMP = "Type_comp";
    public static final String SAVE_PASSWORD = "SAVE_PASSWORD";
    public static final String Recent_Password = "Recent_Password";
    /**
     * Each rule from here through PASSWORD_IDENTICAL_CHAR has a matching key with the
     * _PREF_IS_AVAILABLE suffix below, while POLICY_CHECK has none; the two length keys keep
     * LENGHT in their values.
     */
    public static final String MAX_PASS_LENGTH = "CORE_PSWD_LENGHT_MAX";
    public static final String MIN_PASS_LENGTH = "PASSWORD_MINIMUM_LENGHT";
    public static final String PASSWORD_CONSECUTIVE_CHAR = "PASSWORD_CONSECUTIVE_CHAR";
    public static final String PASSWORD_ALPHA_NUMERIC = "PASSWORD_ALPHA_NUMERIC";
    public static final String PASSWORD_EXIST_USERNAME = "PASSWORD_EXIST_USERNAME";
    public static final String PASSWORD_HISTORY_CHECK = "PASSWORD_HISTORY_CHECK";
    public static final String PASSWORD_FIRST_LAST_ALPHABET = "PASSWORD_FIRST_LAST_ALPHABET";
    public static final String PASSWORD_IDENTICAL_CHAR = "PASSWORD_IDENTICAL_CHAR";
    public static final String POLICY_CHECK = "CORE_PSWD_POLICY_CHECK";
    /**
     * The bounds pair with the messages: 8 with MIN_PASS_LENGTH_MSG and 4 with
     * MIN_PASS_LENGTH_DISABLE_MSG. The numbers are also written into the message text, so changing
     * a value leaves its message stating the old number.
     */
    public static final String MIN_PASS_VALUE_8 = "8";
    public static final String MIN_PASS_DISABLE_VALUE_4 = "4";
    public static final String VALUE_ONE = "1";
    public static final String VALUE_ZERO = "0";
    /**
     * Every message ends in a newline, so several failed rules can be joined into one multi-line
     * text; for example, the 8-character and alphanumeric messages give two lines.
     */
    public static final String MIN_PASS_LENGTH_MSG = "Password should be minimum of 8 characters.\n";
    public static final String MIN_PASS_LENGTH_DISABLE_MSG = "Password should be minimum of 4 characters.\n";
    public static final String MAX_PASS_LENGTH_PREF_IS_AVAILABLE = "MAX_PASS_LENGTH_PREF_IS_AVAILABLE";
    public static final String MIN_PASS_LENGTH_PREF_IS_AVAILABLE = "MIN_PASS_LENGTH_PREF_IS_AVAILABLE";
    public static final String PASSWORD_CONSECUTIVE_CHAR_PREF_IS_AVAILABLE = "PASSWORD_CONSECUTIVE_CHAR_PREF_IS_AVAILABLE";
    /**
     * Unlike its constant name, this stored value carries _MSG_ after ALPHA_NUMERIC, so only the
     * constant itself reaches the right entry.
     */
    public static final String PASSWORD_ALPHA_NUMERIC_PREF_IS_AVAILABLE = "PASSWORD_ALPHA_NUMERIC_MSG_PREF_IS_AVAILABLE";
    public static final String PASSWORD_HISTORY_CHECK_PREF_IS_AVAILABLE = "PASSWORD_HISTORY_CHECK_PREF_IS_AVAILABLE";
    public static final String PASSWORD_EXIST_USERNAME_PREF_IS_AVAILABLE = "PASSWORD_EXIST_USERNAME_PREF_IS_AVAILABLE";
    public static final String PASSWORD_FIRST_LAST_ALPHABET_PREF_IS_AVAILABLE = "PASSWORD_FIRST_LAST_ALPHABET_PREF_IS_AVAILABLE";
    public static final String PASSWORD_IDENTICAL_CHAR_PREF_IS_AVAILABLE = "PASSWORD_IDENTICAL_CHAR_PREF_IS_AVAILABLE";
    public static final String PASSWORD_ALPHA_NUMERIC_MSG = "Password should contain one alphabetic and one numeric character.\n";
    public static final String PASSWORD_EXIST_USERNAME_MSG = "Password should not contain User id(User name) as part of password.\n";
    public static final String PASSWORD_HISTORY_CHECK_MSG = "Password should be different from last 4 passwords.\n";
    public static final String PASSWORD_IDENTICAL_CHAR_MSG = "Password should not have more than 2 identical consecutive characters.\n";
    public static final String PASSWORD_FIRST_LAST_ALPHABET_MSG = "Password should begin and end with an alphabet.\n";
    public static final String PASSWORD_CONSECUTIVE_CHAR_MSG = "Maximum consecutive identical character from any position in the previous password should not be more than 3.\n";

    public final static class TransPortRouteGPSDesk {
        public final static String GPSDESK_FOR_WEB_VIEW = "1";
    }

    public final static class PUT_EXTRA {
        public final static String FROM_MY_PROFILE = "FromMyProfile";
        public final static String FROM_LOGIN = "FromLogin";
        public final static String ROUTE_NO = "ROUTE_NO";
        public final static String GPS_DESK_URL = "GPS_DESK_URL";
        public final static String FROM_SCREEN = "FROM_SCREEN";
        public static final String IS_COMES_FROM_LOGIN = "IS_COMES_FROM_LOGIN";
        /**
         * Unlike the other members of PUT_EXTRA, whose values are words, these three hold short
         * codes that are matched exactly as given.
         */
        public final static String CCAVENUE = "PG017";
        public final static String EZEEPAY = "PG025";
        public final static String RENREREN = "PG021";

    }

    /**
     * Each Pref value equals its constant name, e.g. Location_Time is "Location_Time", which the
     * top-level constants and PUT_EXTRA do not always keep.
     */
    public final static class Pref {

        public final static String Location_Time = "Location_Time";
        public final static String Download_Complete = "Download_Complete";
        public static final String Date_Save = "Date_Save";
        public static final String Long_Today_Date_Save = "Long_Today_Date_Save";
        public static final String FEE_SELECTED_SESSION_ID = "FEE_SELECTED_SESSION_ID";
    }


}
