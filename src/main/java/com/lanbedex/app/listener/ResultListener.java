/*
 * Declares no members beyond those inherited from BaseListener.
 */
package com.lanbedex.app.listener;

public interface ResultListener extends BaseListener {

}
