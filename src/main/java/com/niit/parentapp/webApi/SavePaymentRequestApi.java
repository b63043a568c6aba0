/*
 * Serializable record of a payment's order, user, school, student, session, month, receipt and
 * status, filled directly by callers.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class SavePaymentRequestApi implements Serializable
{
    public String orderID;
    public String userID;
    public String schoolID;
    public String studentID;
    public String sessionID;
    public String month;
    public String schoolURL;
    public String receiptID;
    public String status;
}
