/*
 * Holds two values with separate lifetimes: plans stay valid for one hour (3,600,000 ms) and
 * join-club info for three hours (10,800,000 ms) after their last set call. Getters return null
 * once a value has expired or was never set. Expired values are not cleared; they stay held until
 * the next set call replaces them.
 */
package com.lanbedex.cache;

import com.lanbedex.app.club.view.JoinClubInfo;
import com.lanbedex.app.model.Navigator;

public final class ExpiringHolder {
    private Navigator plans;
    private JoinClubInfo joinClubInfo;
    private long plansStamp;
    private long joinClubInfoStamp;

    public ExpiringHolder() {
        this.plans = null;
        this.joinClubInfo = null;
        this.plansStamp = 0L;
        this.joinClubInfoStamp = 0L;
    }

    public final Navigator getPlans() {
        if (plans != null && System.currentTimeMillis() < plansStamp + 3600000L) {
            return plans;
        } else {
            return null;
        }
    }

    public final void setJoinClubInfo(JoinClubInfo joinClubInfo) {
        this.joinClubInfo = joinClubInfo;
        joinClubInfoStamp = System.currentTimeMillis();
    }

    public final void setPlans(Navigator plans) {
        this.plans = plans;
        plansStamp = System.currentTimeMillis();
    }

    public final JoinClubInfo getJoinClubInfo() {
        if (joinClubInfo != null && System.currentTimeMillis() < joinClubInfoStamp + 10800000L) {
            return joinClubInfo;
        } else {
            return null;
        }
    }
}
