/*
 * Data holder for one fee line: fee type, receipt ID and amount, all Strings.
 */
package com.niit.parentapp.model;

public class FeeDetaiList
{
    public String feeType;
    public String receiptID;
    public String amount;
}
