/*
 * One calendar entry, used for both attendanceMonth and calendarEventList, which can nest entries
 * of its own type.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;
import java.util.List;

public class AttandenceMonth implements Serializable {
    public int status;
    public int dayKey;
    public String calendarDate;
    public String fromDate;
    public String toDate;
    public String eventName;
    public String details;
    public List<AttandenceMonth> attendanceMonth;
}
