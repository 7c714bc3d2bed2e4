/*
 * Binds each screen to a ViewController that is kept in the static viewListeners map, not in the
 * activity. setController stores the controller under its identity hash and writes that hash into
 * the intent. In onResume, getViewListener uses the hash to fetch the controller; onResume then
 * calls setView, calls start only when the fetched controller differs from the viewListener field,
 * and then calls resume. onPause hides a showing dialog and calls pause, and onDestroy detaches
 * the controller. The loading message is either an overlay added to the content view (Honeycomb or
 * later) or a ProgressDialog held in the single dialog slot.
 */
package com.lanbedex.android.clientapi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbedex.android.clientapi.NativeApplication;
import com.lanbedex.android.clientapi.util.AndroidUtil;
import com.lanbedex.android.clientapi.util.DialogBuilder;
import com.lanbedex.android.clientapi.util.ResourcesBean;
import com.lanbedex.app.base.BaseApp;
import com.lanbedex.util.Logger;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.base.view.ViewController;

public abstract class BaseActivity extends Activity implements View2 {

	/**
	 * Name of the intent extra that carries this activity's key into viewListeners; every lookup,
	 * removal and carry-over of the key goes through it.
	 */
	private static final String BaseViewListenerKey = "com.lanbedex.android.clientapi.activity.BaseActivity.BaseViewListenerKey";

	/**
	 * Shared by all activities, keyed by the identity hash of each controller; a later controller
	 * with the same hash replaces the earlier entry. Entries are removed in onDestroy of a
	 * finishing activity or in onNewIntent.
	 */
	public static final SparseArray viewListeners = new SparseArray();
	/**
	 * The one dialog the activity owns. onPause hides it and onResume shows it again, while
	 * dismissDialog dismisses and clears it.
	 */
	private Dialog dialog;

	/**
	 * The overlay is built on the first showMessage call on Honeycomb or later and reused after
	 * that; once it is non-null, showLoading hides it instead of touching the dialog.
	 */
	private FrameLayout loadingLayout;

	/**
	 * Created in onCreateOptionsMenu only while a controller is bound.
	 */
	protected MenuWrapper menu;

	/**
	 * The controller currently bound to this activity; onResume compares it with the map entry to
	 * decide whether start must run.
	 */
	public ViewController viewListener;

	/**
	 * Only one dialog is kept at a time: a dialog already held is dismissed before the new one
	 * replaces it.
	 */
	public final void setDialog(Dialog dialog) {
		if (this.dialog != null) {
			Logger.warn("BaseActivity", "setDialog: dismissing old dialog " + this.dialog + " because " + dialog + " has been set");
			this.dialog.dismiss();
		}
		this.dialog = dialog;
	}

	@Override
	public final void setController(ViewController listener) {
		viewListener = listener;
		// The key goes into the intent so getViewListener can look the controller up again after
		// re-creation.
		int key = System.identityHashCode(listener);
		getIntent().putExtra(BaseViewListenerKey, key);
		viewListeners.put(key, listener);
	}

	@Override
	public final void showMessage(String title, String message) {
		// On Honeycomb or later the title argument is ignored and only the message text is shown
		// in the overlay.
		if (AndroidUtil.isHoneycombOrLater) {
			// Only the first call builds the views; later calls reuse the cached frame, set the
			// new text and make it visible again.
			if (loadingLayout == null) {

				// the frame layout to pass to addContentView
				FrameLayout frame = new FrameLayout(this);

				// the dialog box
				RelativeLayout container = new RelativeLayout(this, null, android.R.style.Theme_Holo_Dialog_MinWidth);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				container.setBackgroundResource(android.R.drawable.dialog_holo_dark_frame);

				// the progress bar
				ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyle);
				RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				float scale = getResources().getDisplayMetrics().density;
				// Converts 12 dp to pixels and rounds to the nearest pixel, e.g. density 2.0 gives
				// 12*2+0.5 = 24.5, cast to 24.
				int spacing = (int)((12f * scale) + 0.5f);
				progressParams.setMargins(spacing, spacing, spacing, spacing);
				progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				progressParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				progress.setIndeterminate(true);
				// The id lets the text be placed with RIGHT_OF relative to the progress bar.
				progress.setId(android.R.id.progress);
				container.addView(progress, progressParams);

				// the message
				TextView text = new TextView(this);
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.progress);
				textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				text.setMinimumWidth((int)((180f * scale) + 0.5f));
				text.setText(message);
				// The id lets later calls find this TextView through findViewById to update the
				// message.
				text.setId(android.R.id.message);
				container.addView(text, textParams);
				frame.addView(container, layoutParams);

				// cache the dialog
				loadingLayout = frame;

				// add the dialog to the content view, bring it to the front (above other views)
				addContentView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// Raises the overlay above views that were added to the content before it.
				frame.bringToFront();
			} else {
				FrameLayout frame = loadingLayout;
				TextView text = (TextView)frame.findViewById(android.R.id.message);
				text.setText(message);
				frame.setVisibility(View.VISIBLE);
				frame.bringToFront();
			}
		} else {
			// Older releases use a ProgressDialog; cancelling it runs onBackAction through
			// CancelListener, and setDialog dismisses any dialog already held.
			ProgressDialog dialog = DialogBuilder.createProgressDialog(this, title, message, this.getResourcesBean());
			dialog.setOnCancelListener(new CancelListener(this));
			if (dialog.getContext() != null) {
				dialog.show();
			}
			setDialog(dialog);
		}
	}

	/**
	 * Used for overriding the view callback in subclasses.
	 * @return this.
	 */
	protected View2 getViewCallback() {
		return this;
	}

	/**
	 * Gets the view listener.
	 * @return the view listener, or null if the activity has never had a view listener attached.
	 */
	public ViewController getViewListener() {
		// Returns null both when the intent has no key and when the map no longer holds an entry
		// for it, for example after onDestroy of a finishing activity removed it.
		ViewController listener = null;
		Intent intent = getIntent();
		if (intent.hasExtra(BaseViewListenerKey)) {
			int key = intent.getIntExtra(BaseViewListenerKey, 0);
			listener = (ViewController)viewListeners.get(key);
			if (Logger.isVerboseEnabled()) Logger.verbose("BaseActivity", "getViewListener: key = " + key + " value = " + listener);
		} else {
			Logger.warn("BaseActivity", "getViewListener: key is missing from the intent of " + getComponentName());
		}
		return listener;
	}

	@Override
	public void setTitleText(String title) {
		super.setTitle(title);
	}

	/**
	 * The application object must be a NativeApplication, or the cast throws ClassCastException.
	 */
	protected final NativeApplication getNativeApplication() {
		return (NativeApplication)getApplication();
	}

	@Override
	public final void showLoading() {
		// Hides the loading message: the overlay goes to GONE if it exists; otherwise only a
		// ProgressDialog is dismissed, and any other dialog is left open and logged.
		if (AndroidUtil.isHoneycombOrLater && loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		} else {
			// fallback for when the loading message is shown as a progress dialog
			if (dialog instanceof ProgressDialog) {
				dismissDialog();
			} else if (dialog != null) {
				Logger.warn("BaseActivity", "hideLoading: current dialog is not a loading dialog: " + dialog);
			}
		}
	}

	@Override
	public final void hideLoading() {
		// Finishes the activity.
		finish();
	}

	public final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * The default returns null, which showMessage passes to DialogBuilder; subclasses override
	 * this to supply resources.
	 */
	protected ResourcesBean getResourcesBean() {
		Logger.warn("BaseActivity", "getResourcesBean: no resources bean provided for " + this);
		return null;
	}

	/**
	 * Runs when the progress dialog is cancelled; the default finishes the activity.
	 */
	protected void onBackAction() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterActivity in onDestroy.
		getNativeApplication().registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		ViewController listener = viewListener;
		if (listener != null) {
			// A new wrapper is made each time the menu is created and handed to the controller,
			// which adds items through createHandler.
			this.menu = new MenuWrapper(menu);
			listener.setListener(this.menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewController listener = viewListener;
		if (listener != null) {
			// Detach runs on every destroy, including one followed by re-creation.
			listener.detach();
		}
		Intent intent = getIntent();
		// Drops the map entry of a finishing activity; one destroyed to be re-created (e.g. on a
		// rotation) keeps it, so the new activity finds the same controller in onResume.
		if (isFinishing() && intent.hasExtra(BaseViewListenerKey)) {
			int key = intent.getIntExtra(BaseViewListenerKey, 0);
			viewListeners.remove(key);
		}
		getNativeApplication().unregisterActivity(this);
		dismissDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Three cases. If the new intent has a different key, the old controller is detached and
		// removed, and the field is cleared so onResume calls start for the new one. If both keys
		// are the same, nothing changes. If the new intent has no key, the old key is copied into
		// it so lookups keep finding the current controller.
		Intent oldIntent = getIntent();
		if (oldIntent.hasExtra(BaseViewListenerKey)) {
			int oldKey = oldIntent.getIntExtra(BaseViewListenerKey, 0);
			if (intent.hasExtra(BaseViewListenerKey)) {
				int newKey = intent.getIntExtra(BaseViewListenerKey, 0);
				if (oldKey != newKey) {
					ViewController oldViewListener = (ViewController)viewListeners.get(oldKey);
					if (oldViewListener != null) {
						oldViewListener.detach();
						viewListeners.remove(oldKey);
						viewListener = null;
					}
				}
			} else {
				intent.putExtra(BaseViewListenerKey, oldKey);
			}
		}
		// After this call, getIntent in onResume returns the new intent and its key.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		boolean consume = false;
		switch (item.getItemId()) {
		// The Home/Up item restarts the app through BaseApp and is always consumed.
		case android.R.id.home:
			BaseApp.getInstance().restart();
			consume = true;
			break;
		default:
			if (viewListener != null) {
				// Other items go to the controller's layout with the item id, and are consumed
				// only when a controller is bound.
				viewListener.layout(getViewCallback(), 4, item.getItemId());
				consume = true;
			}
		}
		return consume;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A dialog that is showing is hidden rather than dismissed, so onResume can show it again;
		// one that is not showing is dropped.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.hide();
			} else {
				dialog = null;
			}
		}
		// Restores the default volume stream; onResume switches the volume keys to the music
		// stream.
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		ViewController listener = viewListener;
		if (listener != null) {
			listener.pause();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getViewListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dialog != null) {
			// Re-shows the dialog hidden in onPause.
			dialog.show();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ViewController listener = getViewListener();
		if (listener != null) {
			// A map entry different from the field means a fresh instance after re-creation, or a
			// controller swapped in by onNewIntent. Such an entry gets setView, is rebound through
			// setController (which rewrites the key), and is started; the same controller only
			// gets setView. Both paths then call resume.
			if (viewListener != listener) {
				listener.setView(getViewCallback());
				setController(listener);
				listener.start();
			} else {
				listener.setView(getViewCallback());
			}
			listener.resume();
		} else {
			Logger.warn("BaseActivity", "onResume: getViewListener() returned null (the app process was probably killed and restarted). Calling BaseApp.goToLaunchView().");
			// With no controller found, the screen is not run without one; the app is restarted
			// through BaseApp instead.
			BaseApp.getInstance().restart();
		}
		if (Logger.isVerboseEnabled()) Logger.verbose("BaseActivity", "onResume: view listener map size = " + viewListeners.size());
	}

}
