/*
 * Mutable latitude and longitude pair; MainActivity uses it as a route destination.
 */
package com.galravio.bysk.bean;

public class LocationInfo {

    public double latitude;
    public double longitude;
}
