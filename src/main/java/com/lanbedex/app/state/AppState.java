/*
 * Holds one process-wide on/off flag on a lazily created shared instance; the flag reads false
 * until setEnabled changes it.
 */
package com.lanbedex.app.state;

public final class AppState {
	private static AppState instance = null;
	private boolean enabled = false;
	public static AppState getInstance()
	{
		if (instance == null)
			instance = new AppState();
		return instance;
	}
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public final boolean isEnabled()
	{
		return enabled;
	}
}
