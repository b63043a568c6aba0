/*
 * Serializable message record with user, subject and content text; appMessageID and
 * createdByUserId are ints that default to 0.
 */
package com.niit.parentapp.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
    public String userName;

    public String timeStamp;
    public String message;
    public String subjectName;
    public String userID;

    public int appMessageID;
    public int createdByUserId;

    public String content;
    public String entryDate;

    public String createdForUserID;
}
