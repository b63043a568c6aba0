/*
 * Plain data holder for one student activity or event record, with public fields, a float points
 * score and a mutable isClicked flag.
 */
package com.niit.parentapp.model;

public class ActivitiesModel {
    public String studentName;
    public String eventName;
    public String eventLevel;
    public String eventDate;
    public String position;
    public String address;
    public String activityName;

    public float points;

    public String totalRecords;
    public String activityID;
    public String activityDescription;

    public boolean isClicked;

}
