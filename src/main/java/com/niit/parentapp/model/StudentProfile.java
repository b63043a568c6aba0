/*
 * Serializable student profile holding identity, family, class, transport, contact, class teacher
 * and session details; nearly every field is a public String.
 */
package com.niit.parentapp.model;

import java.io.Serializable;

public class StudentProfile implements Serializable {

    public String studentID;
    public String studentName;
    public  String className;
    public String section;
    public String standard;
    public String fatherName;
    public String motherName;
    public String house;
    public String address;
    public String  pickupTime;
    public String  busNo;
    public String dropRoute;
    public String  pickupRoute;
    public String  dropTime;
    public String  enrollmentNumber;
    public String  admissionNO;
    public  String dob;
    public String bloodGroup;
    public String   notificationStatus;
    public String   notificationCount;
    public String transportIncharge;
    public String classTeacherID;
    public String classTeacherName;
    public String employeeCode;
    public String phoneNo;
    public String mobileNo;
    public String admissionNumber;
    public String emailID;
    public String classTeacherPhoto;
    /**
     * sessionID is the only int field and defaults to 0, while the session dates stay Strings.
     */
    public  int sessionID;
    public String sessionStartDate;
    public String  sessionEndDate;

    public String studentPicture;
    public String studentPicturePath;
    /**
     * classTeacherId and emailId sit beside classTeacherID and emailID; each pair differs only in
     * case, and they are separate fields that can hold different values.
     */
    public String classTeacherId;
    public String emailId;
    public String studentMobileNumber;

}
