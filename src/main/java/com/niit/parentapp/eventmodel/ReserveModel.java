/*
 * Wraps a single int click value, set once by the constructor and public.
 */
package com.niit.parentapp.eventmodel;

public class ReserveModel {

    public int isClick;

    public ReserveModel(int click){

        this.isClick = click;


    }
}
