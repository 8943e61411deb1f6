package com.project.verbosetech.bustracker.model;

/**
 * The app's settings from the server; in single-school mode they hold the school's place.
 */
public class SettingResponse {
    private Double latitude, longitude;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
