package com.niit.parentapp.model;

import java.io.Serializable;

/**
 * Serializable data holder for an assignment and its attachment; no field is initialised, so every
 * String starts null and assignmentImage starts at 0.
 */
public class Assignment implements Serializable {

    public String assignmentID;
    public String assignmentName;
    public String assignmentDetail;
    public String assignmentDate;
    public String startDate;
    public String endDate;
    public String assignmentTitle;
    public String description;
    public int assignmentImage;

    public String assignmentPicture;
    public String fileDescription;
    public String fileName;
    public String fileType;
    public String fileContent;

}
