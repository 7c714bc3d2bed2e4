/*
 * Lets a ViewController hand out PurchaseRecord entries by int index.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.subscription.passcode.PurchaseRecord;

public interface ChannelSource extends ViewController {

    public PurchaseRecord getChannel(int index);

}
