package com.niit.parentapp.model;

/**
 * Dashboard item label and value with an int image that stays 0 unless set.
 */
public class HomeSectionType
{
    public String dashboardItem ;
    public String dashboardValue ;
    public int image ;
}
