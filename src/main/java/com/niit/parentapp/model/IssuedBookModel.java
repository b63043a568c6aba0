/*
 * Record of an issued book with a dueDate; all identifiers and counts are held as Strings.
 */
package com.niit.parentapp.model;

public class IssuedBookModel
{
    public String bookID;
    public String bookName;
    public  String issueDate;
    public String dueDate;
    public String issueReturnId;
    public String totalRecords;
    public String accessionNo;
    public String type;
}
