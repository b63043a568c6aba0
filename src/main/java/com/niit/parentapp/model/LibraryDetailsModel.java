/*
 * Full library book entry in which fineAmount is a double defaulting to 0.0 and every other field
 * is a String.
 */
package com.niit.parentapp.model;

public class LibraryDetailsModel
{
public String bookID;
public String bookName;
public String accessionNo;
public String authorName;
public String publisher;
public String issueDate;
public String dueDate;
public String returnDate;
public double fineAmount;
public String issueReturneId;
public String libraryName;
public String issuedFor;

}
