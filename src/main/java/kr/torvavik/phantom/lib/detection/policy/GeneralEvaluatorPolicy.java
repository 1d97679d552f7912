/*
 * Holds the overall evaluation settings: a policy id, a critical threshold and two periods, each
 * read back through its getter. getCritical returns the constant 70 whatever value is passed in,
 * so the constructor's critical argument does not change what callers see. The two period values
 * are returned as given.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.GeneralEvaluator;

public class GeneralEvaluatorPolicy implements GeneralEvaluator.GetPolicy {
    private int policy_id;
    /**
     * The initializer is always overwritten by the constructor argument.
     */
    private int critical = 70;
    private int policy_update_period;
    private int collecting_factors_period;

    public GeneralEvaluatorPolicy(int policy_id, int critical, int policy_update_period, int collecting_factors_period) {
        this.policy_id = policy_id;
        this.critical = critical;
        this.policy_update_period = policy_update_period;
        this.collecting_factors_period = collecting_factors_period;
    }

    @Override
    public int getPolicyID() {
        return policy_id;
    }

    @Override
    public int getCritical() {
        //임계값 고정
        return 70;
    }

    @Override
    public int getPolicyUpdatePeriod() {
        return policy_update_period;
    }

    @Override
    public int getCollectingFactorsPeriod() {
        return collecting_factors_period;
    }
}
