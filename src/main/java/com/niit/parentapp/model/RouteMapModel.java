/*
 * Top-level Gson target for a directions JSON reply: geocoded_waypoints, routes and status map to
 * two lists and a string, and RouteListModel parses each route.
 */
package com.niit.parentapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteMapModel
{
    @SerializedName("geocoded_waypoints")
    private List<WayPointListModel> wayPoints;
    /**
     * Each of the three getters returns null when its key is missing from the reply.
     */
    @SerializedName("routes")
    private List<RouteListModel> routes;
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public List<WayPointListModel> getWayPoints() {
        return wayPoints;
    }



    public List<RouteListModel> getRoutes() {
        return routes;
    }
}
