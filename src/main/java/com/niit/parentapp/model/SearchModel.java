package com.niit.parentapp.model;

/**
 * Library search result row; status, isBooked and totalRecords are Strings, so callers compare
 * text rather than booleans or numbers.
 */
public class SearchModel
{
    public String bookID;
    public String bookName;
    public  String authorName;
    public String publisherName;
    public String status;
    public String isBooked;
    public String issueDate;
    public  String returnDate;
    public String totalRecords;
    public String accessionNo;
    public String keywords;

}
