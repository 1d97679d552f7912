/*
 * Supplies ARPSpoofing with only a point weight, which EvaluationPolicy stores.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.ARPSpoofing;

public class ARPSpoofingPolicy extends EvaluationPolicy implements ARPSpoofing.GetARPSpoofingPolicy {
    public ARPSpoofingPolicy(int point) {
        super(point);
    }
}
