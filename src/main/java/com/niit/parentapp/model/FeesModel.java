/*
 * Fee record with amounts and balances as Strings, plus int priority and month fields that default
 * to 0.
 */
package com.niit.parentapp.model;

public class FeesModel
{
    public String type;
    public String amount;
    public String receiptID;
    public String feeType;
    public String installment;
    public String balance;
    public String date;
    public String receiptNo;
    public String paidAmount;
    public int priority;
    public int month;
}
