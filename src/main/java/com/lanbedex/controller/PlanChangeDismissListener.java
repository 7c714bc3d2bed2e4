/*
 * Calls dismissLoading on the owning ConfirmPlanChangeController whenever the plan-updated alert
 * reports a result, ignoring the dialog and the action.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

final class PlanChangeDismissListener implements ResultListener {
    private ConfirmPlanChangeController owner;

    PlanChangeDismissListener(ConfirmPlanChangeController controller) {
        owner = controller;
    }

    @Override
    public final void onResult(Dialog2 dialog, int action) {
        owner.dismissLoading();
    }
}
