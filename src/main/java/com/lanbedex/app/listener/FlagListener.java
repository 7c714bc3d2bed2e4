/*
 * Base for listeners that take a single enabled flag.
 */
package com.lanbedex.app.listener;

public interface FlagListener extends BaseListener {

    public void setEnabled(boolean enable);

}
