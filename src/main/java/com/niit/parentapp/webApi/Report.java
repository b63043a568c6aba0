/*
 * One report entry in ApiResponse.report; isPublished is text, not a boolean.
 */
package com.niit.parentapp.webApi;

public class Report {

    public String reportURL;
    public String fileName;
    public String isPublished;
    public String reportCaption;
    public String reportName;
}
