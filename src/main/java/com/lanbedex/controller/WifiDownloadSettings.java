package com.lanbedex.controller;

import com.lanbedex.message.Message2;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.listener.ChannelSource;
import com.lanbedex.app.listener.ValueListener;
import com.lanbedex.subscription.passcode.PurchaseRecord;

/**
 * Application settings screen with the Wi-Fi only option.
 * 
 * 
 */
public final class WifiDownloadSettings extends FolderMovieListController implements ChannelSource {
	
	/**
	 *	Entries shown in the settings list
	 */
	private final PurchaseRecord[] entries;
	
	public WifiDownloadSettings() {
		super("movie_accountSettings", null, "Application Settings");
		
		// Entry 0 is a header with code -1. Entry 1 has code 0, the only code selectItem acts on.
		entries = new PurchaseRecord[] {
			new PurchaseRecord("Data Mode", -1, null), new PurchaseRecord("Only Download or Stream over Wi-Fi", 0,
					"3G/4G data will not be used to stream or download movies or trailers.")
		};
		
		// The Wi-Fi entry's flag mirrors the stored preference and defaults to false when unset.
		entries[1].dismissed = PrefUtil.getBooleanPreference(appName, "com.lanbedex.android.moviesClub.wifidownload", false);
	}

	/**
	 * Returns the settings entry at the given position, or null if out of range.
	 */
	@Override
	public final PurchaseRecord getChannel(int location) {
		return location >= 0 && location < entries.length ? entries[location] : null;
	}

	/**
	 * Shows the settings entries.
	 */
	@Override
	public final void start() {
		super.start();

		ValueListener control = (ValueListener) this.view;
		control.setListPosition(entries.length);
		control.setLocked(false);
		control.refresh();
		Message2.addListener(this);
	}

	/**
	 * Toggles the Wi-Fi only preference when its entry is selected.
	 */
	@Override
	public final void selectItem(ProgressView screen, int index, int code) {
		// The code argument is used as the entry index; out-of-range values are ignored.
		if (code >= 0 && code < entries.length) {
			switch (entries[code].code) {
				case 0:
					// The toggled value is written back so the refreshed list shows the new state.
					entries[1].dismissed = PrefUtil.toggleBooleanPreference(appName, "com.lanbedex.android.moviesClub.wifidownload", false);
					screen.refresh();
				break;
				
				default:
				break;
			}
		}
	}

	/**
	 * Unregisters the message listener.
	 */
	@Override
	public final void detach() {
		Message2.removeListener(this);
		super.detach();
	}
}
