/*
 * Infirmary visit record with illness text, dose, medicine and remarks, and a mutable isClicked
 * flag.
 */
package com.niit.parentapp.model;

public class InfirmaryModel {

    public String illnessDate;
    public String illnessDetails;
    public String illnessHeading;

    public String totalRecords;
    public String profileImage;
    public boolean isClicked;

    public String amountofDose;
    public String medicine;
    public String remarks;

}
