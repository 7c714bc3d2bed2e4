/*
 * Gives an Intent final, no-op implementations of the Page, View2, Toast2 and ProgressView
 * methods, so one object typed as any of those views can also be started as an activity.
 */
package com.lanbedex.android.clientapi.activity;

import android.content.Intent;

import com.lanbedex.app.base.view.Page;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.Toast2;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.base.view.ViewController;

/**
 * An Intent that also implements the view interfaces; every callback is empty, so calls on it have
 * no effect.
 */
public class BaseIntent extends Intent implements Page, View2, Toast2, ProgressView {

	public BaseIntent() {
		super();
	}

	/**
	 * Builds an explicit intent for cls, with the activity serving as the package context.
	 */
	public BaseIntent(BaseActivity packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	@Override
	public final void setController(ViewController controller) {

	}

	@Override
	public final void setProgressText(String message) {

	}

	@Override
	public final void showMessage(String title, String message) {

	}

	@Override
	public final void refresh() {

	}

	@Override
	public final void setListPosition(int value) {

	}

	@Override
	public final void setTitleText(String title) {

	}

	@Override
	public final void showLoading() {

	}

	@Override
	public final void hideLoading() {

	}

}
