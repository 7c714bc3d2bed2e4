/*
 * Reads a profile name back and sets a confirm flag and a label.
 */
package com.lanbedex.app.listener;

public interface ProfileSource extends BaseListener {

    public String getProfileName();
    public void setConfirmEnabled(boolean enabled);
    public void setProfileLabel(String label);
}
