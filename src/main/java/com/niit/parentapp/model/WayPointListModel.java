package com.niit.parentapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one geocoded_waypoints entry, exposing geocoder_status and place_id through
 * getters; both stay null when absent.
 */
public class WayPointListModel
{
    @SerializedName("geocoder_status")
    private String geoStatus;
    @SerializedName("place_id")
    private String placeId;

    public String getGeoStatus() {
        return geoStatus;
    }

    public String getPlaceId() {
        return placeId;
    }
}
