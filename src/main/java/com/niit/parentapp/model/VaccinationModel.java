package com.niit.parentapp.model;

/**
 * Vaccination record with a heading, date and details, a mutable isClicked flag and a String
 * totalRecords.
 */
public class VaccinationModel {

    public String vaccinationID;
    public String vaccinationHeading;
    public String vaccinationDate;
    public String vaccinationDetails;
    public boolean isClicked;
    public String totalRecords;

}
