package it.dallania.seta.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Result of DirectionsParser. Each route is a list of points, each point a map with the
 * decimal "lat" and "lon" text. The instructions are those of the first route; neither list is null.
 */
public class CustomRoute {

    List<List<HashMap<String, String>>> routes;
    ArrayList<RouteInstruction> routeInstructions;

    public CustomRoute(List<List<HashMap<String, String>>> routes, ArrayList<RouteInstruction> routeInstructions) {
        this.routes = routes;
        this.routeInstructions = routeInstructions;
    }

    public List<List<HashMap<String, String>>> getRoutes() {
        return routes;
    }

    public ArrayList<RouteInstruction> getRouteInstructions() {
        return routeInstructions;
    }
}
