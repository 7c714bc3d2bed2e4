/*
 * Abstract base for controllers that also serve as list controllers; its view check passes only
 * views implementing ValueListener, and both constructors hand their arguments unchanged to
 * BaseController.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.listener.ValueListener;

public abstract class AbstractHubController extends BaseController implements
		ListController {

	@Override
	public final boolean isViewAllowed(View2 view) {
		return view instanceof ValueListener;
	}

	public AbstractHubController(String basename) {
		super(basename);
	}

	public AbstractHubController(String basename, String title) {
		super(basename, title);
	}

}
