package com.project.verbosetech.bustracker.model;

/**
 * A bus's position as the realtime database holds it.
 */
public class LocationUpdateResponse {
    public Double lat, lang;
}
