/*
 * Record of a book issue that carries a returnDate, with its IDs and record count kept as Strings.
 */
package com.niit.parentapp.model;

public class HistoryBookModel {

    public String bookID;
    public String bookName;
    public  String issueDate;
    public String returnDate;
    public String issueReturnId;
    public String totalRecords;
    public String accessionNo;
    public String type;

}
