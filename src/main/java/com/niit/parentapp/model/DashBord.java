package com.niit.parentapp.model;

import java.io.Serializable;

/**
 * Serializable pair of a dashboard label and its value, both public Strings.
 */
public class DashBord implements Serializable {
   public String dashboardItem ;
   public String dashboardValue ;
}
