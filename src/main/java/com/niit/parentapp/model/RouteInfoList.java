// One stop of the school bus route, as Transport/GetDetail sends it in routeInfo.
package com.niit.parentapp.model;

import java.io.Serializable;

/**
 * Coordinates and times are strings, as the server sends them.
 */
public class RouteInfoList implements Serializable {
    /**
     * Coordinates are text; parse them before using them as numbers.
     */
    public String stopID;
    public String stopName;
    public String latitude;
    public String longitude;
    public String pickupTime;
    public String dropTime;
}
