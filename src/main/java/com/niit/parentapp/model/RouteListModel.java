/*
 * Gson target for one route in a JSON directions reply. The legs array becomes a list of LegsList;
 * each leg holds its steps, its start and end coordinates, its addresses, and a duration and a
 * distance that each pair text with a number. Each step holds a polyline string, an instruction
 * string and its own endpoints. Every field is private with a getter and no setter, so values
 * arrive only through deserialization; absent keys leave objects null and numbers at 0.
 */
package com.niit.parentapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RouteListModel {

    /**
     * Returns the parsed list itself, which is null when the JSON has no legs key.
     */
    public List<LegsList> getLegList() {
        return legList;
    }

    /**
     * The Java name differs from the JSON key, so the field can be renamed freely, but the
     * annotation value must keep matching the reply.
     */
    @SerializedName("legs")
    private List<LegsList> legList;


    /**
     * Inner class grouping one leg's steps, its endpoints, its addresses, its duration and its
     * distance.
     */
    public class LegsList {
        @SerializedName("steps")
        private List<StepList> steps;
        /**
         * start_location and end_location both hold lat and lng, yet they map to the separate
         * classes OriginModel and DestinationModel, whose getters have different names.
         */
        @SerializedName("start_location")
        private OriginModel originModel;
        @SerializedName("end_location")
        private DestinationModel destinationModel;
        /**
         * Addresses are stored exactly as given in start_address and end_address.
         */
        @SerializedName("start_address")
        private String originAddress;
        @SerializedName("end_address")
        private String destinationAddress;
        /**
         * duration and distance are JSON objects with text and value keys, not plain numbers.
         */
        @SerializedName("duration")
        private Duration duration;
        @SerializedName("distance")
        private Distance distance;

        public Distance getDistance() {
            return distance;
        }

        public Duration getDuration() {
            return duration;
        }


        public String getDestinationAddress() {
            return destinationAddress;
        }


        public String getOriginAddress() {
            return originAddress;
        }

        public DestinationModel getDestinationModel() {
            return destinationModel;
        }

        /**
         * Returns null when the leg has no steps key.
         */
        public List<StepList> getSteps() {
            return steps;
        }
        public OriginModel getOriginModel() {
            return originModel;
        }

    }
    /**
     * One step of a leg: its polyline, its instruction text, and its start and end coordinates.
     */
    public class StepList {
        @SerializedName("polyline")
        private Polyline polyline;
        /**
         * Stored as received, so any markup inside html_instructions stays in the String.
         */
        @SerializedName("html_instructions")
        private String html_instructions;
        @SerializedName("end_location")
        private StepEndLocation endLocation;
        @SerializedName("start_location")
        private StepStartLocation startLocation;

        public String getHtml_instructions() {
            return html_instructions;
        }

        public Polyline getPolyline() {
            return polyline;
        }

        public StepEndLocation getEndLocation() {
            return endLocation;
        }

        public StepStartLocation getStartLocation() {
            return startLocation;
        }
    }

    /**
     * Wraps the points key as a String; turning it into coordinates is left to the caller.
     */
    public class Polyline {
        @SerializedName("points")
        private String polylinePoints;

        public String getPolylinePoints() {
            return polylinePoints;
        }
    }

    /**
     * OriginModel, DestinationModel, StepEndLocation and StepStartLocation all share the same
     * lat/lng shape; a missing key leaves the double at 0.0.
     */
    public class OriginModel {
        @SerializedName("lat")
        private double originLat;

        @SerializedName("lng")
        private double originLng;

        public double getOriginLat() {
            return originLat;
        }

        public double getOriginLng() {
            return originLng;
        }
    }

    public class DestinationModel {
        @SerializedName("lat")
        private double desLat;

        @SerializedName("lng")
        private double desLng;

        public double getDesLat() {
            return desLat;
        }

        public double getDesLng() {
            return desLng;
        }
    }

    public class StepEndLocation {
        @SerializedName("lat")
        private double endLat;

        @SerializedName("lng")
        private double endLng;

        public double getEndLat() {
            return endLat;
        }

        public double getEndLng() {
            return endLng;
        }
    }

    public class StepStartLocation {
        @SerializedName("lat")
        private double startLat;

        @SerializedName("lng")
        private double startLng;

        public double getStartLat() {
            return startLat;
        }

        public double getStartLng() {
            return startLng;
        }
    }

    /**
     * Pairs display text with an int value; the two are parsed independently, so nothing keeps
     * them consistent with each other.
     */
    public class Distance {
        @SerializedName("text")
        private String distanceStr;
        @SerializedName("value")
        private int distValue;

        public String getDistanceStr() {
            return distanceStr;
        }

        public int getDistValue() {
            return distValue;
        }
    }

    /**
     * Has the same text/value shape as Distance; getDurValue returns 0 when the value key is
     * absent.
     */
    public class Duration {
        @SerializedName("text")
        private String durationStr;
        @SerializedName("value")
        private int durValue;

        public String getDurationStr() {
            return durationStr;
        }

        public int getDurValue() {
            return durValue;
        }
    }
}
