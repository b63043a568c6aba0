/*
 * One disciplinary record from Discipline/GetList, with every value, points included, kept as
 * text.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class Discipline implements Serializable {

    public String actionDate;
    public String teacherName;
    public String reason;
    public String points;
    public String cardtype;
}
