/*
 * HandlerFactory over an Android Menu: each createHandler call adds one item and returns it
 * wrapped in a MenuItemWrapper.
 */
package com.lanbedex.android.clientapi.activity;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.lanbedex.factory.Handle;
import com.lanbedex.factory.HandlerFactory;

public final class MenuWrapper implements HandlerFactory {

	private final Menu menu;
	private String title;
	private int itemCount;

	public MenuWrapper(Menu menu) {
		this.menu = menu;
	}

	@Override
	public final Handle createHandler(int id, String title, Object icon) {
		// itemCount sets the order, so the first item gets 0, the second 1, and items appear in
		// creation order; icon must be a Drawable or null, or the cast throws.
		MenuItem item = menu.add(Menu.NONE, id, itemCount++, title);
		item.setIcon((Drawable)icon);
		return new MenuItemWrapper(item);
	}

	public final String getTitle() {
		return title;
	}

}
