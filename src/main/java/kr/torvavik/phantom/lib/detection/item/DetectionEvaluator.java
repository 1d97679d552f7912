/*
 * Base for scored detection checks: a subclass sets scoreAvailable after a successful examine, and
 * its getScore throws IllegalStateException while the flag is false.
 */
package kr.torvavik.phantom.lib.detection.item;

public abstract class DetectionEvaluator extends Evaluator {

    protected boolean scoreAvailable = false;

    protected DetectionEvaluator() { }
    public abstract int getScore() throws IllegalStateException;

    public interface GetDetectionPoint {
        int getPoint();
    }
}
