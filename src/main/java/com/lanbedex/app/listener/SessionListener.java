/*
 * Reads session data, count and index back from the view and pushes two ranges, start and end
 * times, an index and an active flag into it.
 */
package com.lanbedex.app.listener;

public interface SessionListener extends BaseListener {

    public Object getSessionData();
    public int getSessionCount();
    public int getSessionIndex();
    public void setSessionRange(int range, int altRange);
    public void onSessionStart(long start);
    public void onSessionEnd(long end);
    public void setSessionIndex(int index);
    public void setSessionActive(boolean isPlaying);
}
