/*
 * Adds a visibility flag and a highlight state to ValueListener.
 */
package com.lanbedex.app.listener;

public interface VisibilityListener extends ValueListener {

    public void setVisibleFlag(boolean visible);
    public void setHighlighted(boolean state);
    
}
