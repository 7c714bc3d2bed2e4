/*
 * Extends ProgressView with placing a value object at an int position and a lock flag.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.ProgressView;

public interface ValueListener extends ProgressView {

    public void setValueAt(Object object, int position);
    public void setLocked(boolean lock);

}
