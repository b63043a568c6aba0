package com.niit.parentapp.model;

/**
 * Static school content record: IDs, content data, screen data and a photo, all as Strings.
 */
public class StaticModel
{
    public String contentID ;
    public String schoolID;
    public String contentData;
    public String screenData ;
    public String schoolPhoto ;
}
