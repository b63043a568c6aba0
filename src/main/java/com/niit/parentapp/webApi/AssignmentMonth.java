/*
 * One calendar day's assignment status, listed in ApiResponse.assignmentMonthList.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class AssignmentMonth implements Serializable {
    public int dayKey;
    public String calendarDate;
    public int assignmentStatus;
}
