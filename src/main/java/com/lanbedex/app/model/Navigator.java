/*
 * Holds a history list of type ClubPlanList, created empty.
 */
package com.lanbedex.app.model;

public final class Navigator {

    public ClubPlanList history;

    public Navigator() {
        this.history = new ClubPlanList();
    }

}
