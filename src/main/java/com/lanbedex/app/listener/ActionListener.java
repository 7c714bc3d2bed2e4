/*
 * Callbacks for a toggle change and for actions keyed by an int request code, one variant also
 * passing a ListController.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.ListController;

public interface ActionListener extends BaseListener {
    public void onToggle(boolean isChecked);

    public void onAction(int requestCode);
    public void onActionWith(int requestCode, ListController source);
}
