/*
 * Supplies DuplicateSSID with only a point weight, which EvaluationPolicy stores.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.DuplicateSSID;

public class DuplicateSSIDPolicy extends EvaluationPolicy implements DuplicateSSID.GetDuplicateSSIDPolicy {
    public DuplicateSSIDPolicy(int point) {
        super(point);
    }
}
