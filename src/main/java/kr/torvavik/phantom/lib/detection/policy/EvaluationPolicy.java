/*
 * Base class for the per-check policies: it stores the point weight given at construction and
 * getPoint returns it unchanged. Its constructor is protected, so instances come from subclasses
 * or from this package.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.DetectionEvaluator;

public class EvaluationPolicy implements DetectionEvaluator.GetDetectionPoint {
    private int point;

    protected EvaluationPolicy(int point) {
        this.point = point;
    }

    @Override
    public int getPoint() {
        return point;
    }
}
