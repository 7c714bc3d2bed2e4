/*
 * Adds a seek position and range, both in milliseconds, plus status and detail texts, to
 * ValueListener.
 */
package com.lanbedex.app.listener;

public interface SeekListener extends ValueListener {

    public void setSeekPosition(int milliseconds);
    public void setSeekRange(int milliseconds);
    public void setStatus(String status);
    public void setDetail(String detail);
    
}
