/*
 * Handle holding one MenuItem created by MenuWrapper.createHandler.
 */
package com.lanbedex.android.clientapi.activity;

import android.view.MenuItem;

import com.lanbedex.factory.Handle;

public final class MenuItemWrapper implements Handle {

	private final MenuItem item;

	public MenuItemWrapper(MenuItem item) {
		this.item = item;
	}

}
