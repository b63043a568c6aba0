/*
 * One photo gallery from PhotoGallery/GetList, holding its photos as PhotoList items.
 */
package com.niit.parentapp.webApi;

import java.io.Serializable;
import java.util.List;

public class ImageModel implements Serializable {
    public String galleryID;
    public String    description;
    public List<PhotoList> photoList;
}
