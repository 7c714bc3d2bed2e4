/*
 * Reacts to the result of a dialog for a MovieChaptersController: result 3 exits the app through
 * BaseController.app, and result 1 and every other value do nothing.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ResultListener;

final class DialogResponseListener implements ResultListener
{

    private MovieChaptersController owner;

    DialogResponseListener(MovieChaptersController ctrl)
    {
        owner = ctrl;
    }

    @Override
    public void onResult(Dialog2 dialog, int result)
    {
        switch (result)
        {
            case 1:
                break;

            case 3:
                BaseController.app.exit();
                break;

            default:
                break;
        }
    }
}
