package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.RouteComparison;

public class RouteComparisonPolicy extends EvaluationPolicy implements RouteComparison.GetRouteComparisonPolicy {
    private String destination;
    private String route;

    /**
     * All three arguments are ignored. The point is always 50, and the destination and route are
     * fixed. route lists the hops in order, separated by commas.
     */
    public RouteComparisonPolicy(int point, String destination, String route) {
        super(50);
        this.destination = "company.example";
        this.route = "192.168.0.1,203.0.113.129,10.19.38.89";
    }

    @Override
    public String getDestination() {
        return destination;
    }

    public String getRoute() {
        return route;
    }
}
