/*
 * One photo of an ImageModel gallery, holding its id and its photo string.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;

public class PhotoList implements Serializable {
    public String photoID;
    public String photo;
}
