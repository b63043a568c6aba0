package com.niit.parentapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable attendance record whose attendanceBarChart list holds child records of the same
 * type, so one object can carry a nested list.
 */
public class AttendanceBarChart implements Serializable {

    public String attendancePercent;
    public String studentName;
    public String date;
    /**
     * month is an int, while monthName holds the name as a String.
     */
    public int month;
    public String monthName;
    public List<AttendanceBarChart> attendanceBarChart;


    public String studentID;
    public String enrollmentNumber;

}
