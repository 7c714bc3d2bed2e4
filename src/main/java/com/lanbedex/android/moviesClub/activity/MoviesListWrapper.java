/*
 * Connects a ListView found under a root view to a list controller. It builds the adapter and
 * sends item clicks, sign-in clicks and context menus to the controller or the activity. It also
 * carries out the controller's view requests, such as progress text, locking, loading indicators
 * and list size. Subclasses swap the adapter through createAdapter and may override click handling
 * and setValueAt. The controller receives this wrapper through setView at the end of construction,
 * and without a controller the activity is finished.
 */
package com.lanbedex.android.moviesClub.activity;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbedex.android.clientapi.activity.MenuWrapper;
import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.util.Logger;
import com.lanbedex.app.base.view.ListController;
import com.lanbedex.app.base.view.ViewController;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.listener.ValueListener;

public class MoviesListWrapper implements View.OnClickListener, View.OnCreateContextMenuListener, AdapterView.OnItemClickListener, ValueListener {

	protected final ListController listener;
	protected final MoviesActivity activity;
	/**
	 * Created in the constructor through createAdapter; refresh and setListPosition drive it
	 * afterwards.
	 */
	private final MoviesListAdapter adapter;
	private final ListView listView;
	private View rootView;


	public MoviesListWrapper(MoviesActivity activity, ListController listener, View view) {
		super();

		this.listener = listener;
		this.activity = activity;

		final ListView listView = (ListView)view.findViewById(android.R.id.list);

		// createAdapter is overridable and is called from this constructor, so a subclass override
		// runs before that subclass's own fields are assigned.
		this.adapter = createAdapter(activity);
		listView.setAdapter(this.adapter);

		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(this);
		listView.setFastScrollEnabled(true);

		// The sign-in view is optional in the layout and gets a click listener only when it is
		// present.
		final View signin = view.findViewById(R.id.signin);
		if(null != signin) {
			signin.setOnClickListener(this);
		}

		this.listView = listView;
		this.rootView = view;

		// Registering last means the controller gets a wrapper whose list, adapter and root view
		// are already set.
		if(null != listener) {
			listener.setView(this);
		} else {
			Logger.warn("MoviesListWrapper", "ctor: null view listener. Finishing the Activity.");
			this.activity.finish();
		}
	}

	public final ViewController getListener() {
		return this.listener;
	}

	protected MoviesListAdapter createAdapter(MoviesActivity activity) {
		return new MoviesListAdapter(this, activity);
	}

	@Override
	public final void setController(ViewController controller) {
	}

	@Override
	public void setValueAt(Object val, int position) {
		// no-op. can be overriden.
	}

	@Override
	public final void setProgressText(String msg) {

		// Switches the screen into its must-sign-in state: the prompt panel is shown, the sign-in
		// button is hidden and msg replaces the prompt text. Each of the three views is optional.
		final TextView textView = (TextView)rootView.findViewById(R.id.signin_text);
		final View signinView = rootView.findViewById(R.id.signin);
		final View mustSigninView = rootView.findViewById(R.id.must_signin);

		if(null != mustSigninView) {
			mustSigninView.setVisibility(View.VISIBLE);
		}

		if(null != signinView) {
			signinView.setVisibility(View.GONE);
		}

		if(null != textView) {
			textView.setText(msg);
		}
	}

	@Override
	public final void showMessage(String title, String msg) {
		this.activity.showMessage(title, msg);
	}

	public final boolean handleContextItem(MenuItem item) {

		if(null != this.listener) {
			item.getMenuInfo();
			item.getItemId();
		}

		return true;
	}

	@Override
	public final void refresh() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public final void setLocked(boolean locked) {

		// Unlocking only hides the prompt panel. The button and its text are restored only when
		// locking.
		final View signin = this.rootView.findViewById(R.id.must_signin);
		if(null != signin) {
			signin.setVisibility((locked) ? (View.VISIBLE) : (View.GONE));
		}
		// Locking brings back the sign-in prompt that setProgressText replaced.
		final View button = this.rootView.findViewById(R.id.signin);
		if(locked && null != button) {
			button.setVisibility(View.VISIBLE);
			((TextView)this.rootView.findViewById(R.id.signin_text)).setText(R.string.signin_to_see_movies);
		}
	}

	public final void setRootVisibility(int visibility) {
		this.rootView.setVisibility(visibility);
	}

	@Override
	public final void setListPosition(final int size) {
		// Despite the name, this sets the adapter's row count instead of scrolling, and then gives
		// the list focus.
		this.adapter.setItemCount(size);

		this.listView.requestFocus();
	}

	@Override
	public final void setTitleText(String title) {
		this.activity.setTitleText(title);
	}

	@Override
	public final  void showLoading() {
		this.activity.showLoading();
	}

	@Override
	public final void hideLoading() {
		this.activity.hideLoading();
	}

	@Override
	public void onClick(View v) {

		// Only the sign-in view is handled here. Its click becomes a layout request to the
		// controller with the fixed arguments 2 and 6.
		switch(v.getId()) {
		case R.id.signin:
			if(null != listener) listener.layout(this, 2, 6);
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if(null != this.listener) {
			// Uses the menu wrapper's title when one is set and the app name otherwise. The
			// activity's own handler runs afterwards in every case.
			String title = (new MenuWrapper(menu)).getTitle();

			if(null == title) title = ClubStrings.appName;

			menu.setHeaderTitle(title);
		}

		this.activity.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onItemClick(AdapterView container, View view, int position, long id) {

		// The position goes to the controller unchanged. Subclasses that have extra rows override
		// this to remove the offset.
		if(null != listener) listener.selectItem(this, 2, position);
	}
}
