/*
 * Carries a destination and an expected route for RouteComparison, alongside the point weight from
 * EvaluationPolicy. Both strings are stored and returned unchanged; nothing here splits the route
 * into its hops.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.RouteComparison;

public class RouteComparisonPolicy extends EvaluationPolicy implements RouteComparison.GetRouteComparisonPolicy {
    private String destination;
    private String route;

    /**
     * route lists the hops in order, separated by commas.
     */
    public RouteComparisonPolicy(int point, String destination, String route) {
        super(point);
        this.destination = destination;
        this.route = route;
    }

    @Override
    public String getDestination() {
        return destination;
    }

    public String getRoute() {
        return route;
    }
}
