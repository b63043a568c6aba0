/*
 * One chat message; createdByUserId is an int while createdForUserId is a String.
 */
package com.niit.parentapp.model;

public class MessageChatModel {
    public String  content;
    public int createdByUserId;
    public String createdForUserId;
    public String createdDate;
}
