/*
 * Paging state: page number, maximum pages, total records and visible threshold, all held as
 * Strings.
 */
package com.niit.parentapp.model;

public class PaginationsModel
{
   public String pageNumber;
   public String maxPages;
   public String totalRecords;
   public String visibleThreshold;
}
