/*
 * One circular as listed by the circular endpoints, with its text, date, attachment and photo
 * fields.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;
import java.util.List;

public class Circular implements Serializable
{
    public int circularID;
    public int status;
    public String circularNo;
    public String subject;
    public String description;
    public String circularDate;
    public int dayKey;
    public String fileName;
    public String fileContent;
    public String circularDescription;
    public String fileType;
    public String noOfcirculars;
    public String contentData;
    public String circularPhoto;
    /**
     * Nested circulars of the same type, so a list read from the server can form a tree.
     */
    public List<Circular> circularList;
}
