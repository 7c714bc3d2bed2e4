/*
 * Receives an int state with a force flag, plus warning and error texts.
 */
package com.lanbedex.app.listener;

public interface MessageListener extends BaseListener {

    public void setState(int state, boolean force);
    public void showWarning(String message);
    public void showError(String message);

}
