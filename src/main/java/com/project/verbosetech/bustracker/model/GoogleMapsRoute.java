/*
 * Gson target for a directions reply that keeps only routes, each route's overview_polyline, and
 * its points string. Field names match the JSON keys, and any part missing from the reply parses
 * as null. points holds an encoded polyline string.
 */
package com.project.verbosetech.bustracker.model;

import java.util.List;

/**
 * The directions service's reply, with only the parts the app reads.
 */
public class GoogleMapsRoute {
    private List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        private Polyline overview_polyline;

        public Polyline getOverview_polyline() {
            return overview_polyline;
        }
    }

    public static class Polyline {
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
