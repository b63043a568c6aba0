package com.niit.parentapp.model;

/**
 * School entry with nickname, id, name and image path, all public Strings.
 */
public class School
{
    public String nickname;
    public String id ;
    public String name;
    public String schoolImage;
}
