/*
 * Returns entered text and sets whether confirming is enabled.
 */
package com.lanbedex.app.listener;

public interface TextSource extends BaseListener {

    public String getText();
    public void setConfirmEnabled(boolean enabled);

}
