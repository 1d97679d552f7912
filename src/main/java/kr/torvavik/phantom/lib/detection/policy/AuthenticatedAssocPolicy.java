/*
 * Supplies AuthenticatedAssoc with only a point weight, held by EvaluationPolicy; it stores no
 * other settings.
 */
package kr.torvavik.phantom.lib.detection.policy;

import kr.torvavik.phantom.lib.detection.item.AuthenticatedAssoc;

public class AuthenticatedAssocPolicy extends EvaluationPolicy implements AuthenticatedAssoc.GetAuthenticatedAssocPolicy {
    public AuthenticatedAssocPolicy(int point) {
        super(point);
    }
}
