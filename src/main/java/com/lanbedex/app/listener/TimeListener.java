/*
 * Lets a ViewController receive a long timestamp.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.ViewController;

public interface TimeListener extends ViewController {

    public void setTimestamp(long time);
    
}
