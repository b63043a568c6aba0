package com.niit.parentapp.model;

import java.util.List;

/**
 * Package-private gallery node whose list holds nested GalleryModel entries beside a header and an
 * int image.
 */
class GalleryModel {
    public List<GalleryModel> list;
    public String header;
    public int image;
}
