/*
 * Lets a ViewController receive an int progress value.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.ViewController;

public interface ProgressListener extends ViewController {

    public void setProgress(int progress);

}
