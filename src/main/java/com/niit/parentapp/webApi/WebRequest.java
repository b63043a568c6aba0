/*
 * Keeps one shared base address string.
 */
package com.niit.parentapp.webApi;

public class WebRequest
{
   /**
    * Starts empty; static and non-final, so any assignment changes it everywhere.
    */
   public   static String BASE_URL="";
}
