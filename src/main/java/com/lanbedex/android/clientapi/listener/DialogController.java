/*
 * Presenter that passes "dialog" to BasePresenter and holds the ResultListener that DialogActivity
 * reads in onCreate to forward dialog results.
 */
package com.lanbedex.android.clientapi.listener;

import com.lanbedex.app.base.presenter.BasePresenter;
import com.lanbedex.app.base.view.ResultListener;

public final class DialogController extends BasePresenter {

	private final ResultListener listener;

	public DialogController(ResultListener listener) {
		super("dialog");
		this.listener = listener;
	}

	public final ResultListener getListener() {
		return this.listener;
	}

}
