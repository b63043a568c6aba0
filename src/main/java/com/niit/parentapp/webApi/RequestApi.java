/*
 * Shared request body posted by nearly every ApiService call, where each call sets only the fields
 * its endpoint reads. With Gson's default settings, null String and List fields are left out of
 * the JSON, but int and long fields are always sent, as 0 when unset. The server therefore cannot
 * tell an unset number from a real zero.
 */
package com.niit.parentapp.webApi;

import com.niit.parentapp.model.CovidQuestion;

import java.io.Serializable;
import java.util.List;

public class RequestApi implements Serializable {

    public String request;
    public String response;
    public String emailID;
    public String accessCode;

    public String schoolUrl;
    public String userID;
    public String userName;

    public String subjectName;
    public int downloadAttachment;
    public String bookName;
    public String searchText;
    public String keyword;
    public String bookId;
    public String phoneNo;
    public String name;
    public String email;
    public String message;
    public String phone;
    public int messageTypeId;
    public int isNotification;
    public long studentID;
    public int circularID;
    public long schoolID;
    public int month;
    public String password;

    public int appMessageID;
    public int subjectID;
    public int year;
    public String auth_key;
    public String date;
    public String assignmentDate;
      public int type;
    public int contentType;

    public String deviceToken;

    public String deviceType;

    public String content;

    public String status;
    public List<CovidQuestion> questionnaireResponse;
    public String newPassword;
    public String oldPassword;

    /**
     * Paging inputs; left at their int defaults, a request asks for page 0 with size 0.
     */
    public int pageSize;
    public int pageNumber;
    public String postback_url;

    public String orderID;
    public String mobileNo;
    public String receiptID;
    public String authorName;

    public String createdForUserId;
    public String entry_date;
    public String level;
    public String address;
    public String installmentID;
    public String pay_category;
    public String vendor_code;
    public String accessionNo;
    /**
     * schoolURL and schoolUrl, like email, emailID and emailId, are distinct JSON keys, so set
     * whichever one the target endpoint reads.
     */
    public String schoolURL;

    public String amount;
    public int sessionID;
    public String txn_id;
    public String firstname;
    public String emailId;
    public String issueReturnId;


}
