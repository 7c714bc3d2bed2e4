/*
 * Adds a label, hint, active flag and catalog selection to FlagListener; setCatalogSelected
 * matches the CatalogListener signature.
 */
package com.lanbedex.app.listener;

public interface ToggleListener extends FlagListener {

    public void setLabel(String label);
    public void setActive(boolean isActive);
    public void setHint(String hint);
    public void setCatalogSelected(boolean selected);
}
