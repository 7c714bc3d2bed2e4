/*
 * Common parent of the listener interfaces here; it adds no members to View2.
 */
package com.lanbedex.app.listener;

import com.lanbedex.app.base.view.View2;

public interface BaseListener extends View2 {

}
