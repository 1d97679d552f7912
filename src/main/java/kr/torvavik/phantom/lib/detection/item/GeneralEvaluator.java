/*
 * Evaluator that declares a policy interface for an ID, a critical value, a factor-collecting
 * period and a policy update period; its examine does no work.
 */
package kr.torvavik.phantom.lib.detection.item;

import kr.torvavik.phantom.lib.detection.policy.GeneralEvaluatorPolicy;

public class GeneralEvaluator extends Evaluator {

    public interface GetPolicy {
        int getPolicyID();
        int getCritical();
        int getCollectingFactorsPeriod();
        int getPolicyUpdatePeriod();
    }

    public GeneralEvaluator(GeneralEvaluatorPolicy policy) {
    }

    @Override
    public void examine() {
    }
}
