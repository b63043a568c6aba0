/*
 * Paging counters; the class is package-private, so only code in this package can use it.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

class Pagination implements Serializable {
    public int pageNumber;
    public int maxPages;
    public int totalRecords;
}
