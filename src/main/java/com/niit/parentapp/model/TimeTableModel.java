package com.niit.parentapp.model;

/**
 * One timetable row: a period and time, plus a subject String and a teacher String for each
 * weekday from mon to sun.
 */
public class TimeTableModel {
    public String mon;
    public String id;
    public String tues;
    public String wed;
    public String thur;
    public String fri;
    public String sat;
    public String sun;
    public String period;
    public String time;
    public String periodSrNo;

    /**
     * Each dayPeriodTeacher field pairs with the matching day field above; for example,
     * wedPeriodTeacher goes with wed.
     */
    public String monPeriodTeacher;
    public  String tuesPeriodTeacher;
    public String wedPeriodTeacher;
    public String thurPeriodTeacher;
    public String friPeriodTeacher;
    public String satPeriodTeacher;
    public String sunPeriodTeacher;
    public String studentId;
}
