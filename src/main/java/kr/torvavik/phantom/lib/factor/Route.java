/*
 * Holds a route as a list of strings, readable only within this package.
 */
package kr.torvavik.phantom.lib.factor;

import java.util.ArrayList;

public class Route {

    private ArrayList<String> route;

    ArrayList<String> getRoute() {
        return route;
    }
}
