/*
 * A MediaLinkSink of ClubPlan entries searched by plan id.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class ClubPlanList extends MediaLinkSink {

    /**
     * Linear scan returning the first plan with a matching id, or null; each element must be a
     * ClubPlan or the cast fails.
     */
    public final ClubPlan findPlanById(int planId) {
        int count = size();
        ClubPlan plan;
        for (int i = 0; i < count; i++) {
            plan = (ClubPlan) get(i);
            if (plan.planId == planId) {
                return plan;
            }
        }
        plan = null;
        return plan;
    }

}
