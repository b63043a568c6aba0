/*
 * Holds one int click value, set by the constructor and read through isClick.
 */
package com.niit.parentapp.eventmodel;

public class FeeModel {


    public int isClick;

    public FeeModel(int click){

        this.isClick = click;


    }
}
