/*
 * Adapts Android SharedPreferences to the PreferenceStore interface and holds one open preference
 * file at a time. tryOpen or openSet must run before any get, put or remove, or those calls throw
 * ChainedException. Reads go straight to the SharedPreferences object. Writes and removals are
 * queued on a shared Editor and reach storage only when close commits it. close then clears both
 * handles, so the store must be opened again before further use.
 */
package com.lanbedex.android.clientapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lanbedex.util.ChainedException;
import com.lanbedex.util.PreferenceStore;

public final class SharedPreferencesStore implements PreferenceStore {
    /**
     * Kept from construction so each open can look up a preference file by name; the constructor
     * check keeps it non-null.
     */
    private Context context;
    /**
     * Null until opened and again after close; every read and write checks it first.
     */
    private SharedPreferences preferences;
    /**
     * Set together with preferences in tryOpen; changes queued here are not seen by the getters
     * until close commits them.
     */
    private Editor editor;

    public SharedPreferencesStore(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context may not be null!");
        this.context = context;
    }

    @Override
    public final String getString(String key, String defValue) throws ChainedException {
        String result;
        SharedPreferences p = preferences;

        if (p == null)
            throw new ChainedException("getString: Preferences have not been opened yet!");

        // A value stored under another type, such as an int read as a string, makes Android throw
        // ClassCastException, which is rewrapped as ChainedException; a missing key yields
        // defValue.
        try {
            result = p.getString(key, defValue);
        } catch (ClassCastException e) {
            throw new ChainedException(e);
        }
        return result;
    }

    @Override
    public final boolean close() {
        Editor e = editor;
        if (e != null) {
            // commit writes synchronously; its success flag is not passed on, so close reports
            // true in every case.
            e.commit();
        }
        // Clearing both fields makes later calls throw until tryOpen or openSet runs again.
        preferences = null;
        editor = null;

        return true;
    }

    @Override
    public final boolean remove(String key) throws ChainedException {
        boolean result;

        SharedPreferences p = preferences;
        Editor e = editor;

        if (p == null)
            throw new ChainedException("delete: Preferences have not been opened yet!");
        if (e == null)
            throw new ChainedException("delete: Preferences are not opened for read-write!");

        // contains checks the stored file, not the Editor, so a key that was only put since
        // opening counts as absent: this returns false, and the pending value is still written at
        // close.
        result = p.contains(key);
        if (result) {
            e.remove(key);
        }
        return result;
    }

    // The requested mode is ignored; preferences are always opened private and writable.
    @Override
    public final boolean tryOpen(String name, int mode) {
        if (name == null)
            throw new IllegalArgumentException("Name may not be null!");
        
        boolean result = true;
        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A second call replaces preferences and editor, and changes queued on the old editor are
        // dropped without a commit.
        preferences = p;
        editor = p.edit();
        return result;
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue) throws ChainedException {
        SharedPreferences p = preferences;
        boolean result;

        if (p == null)
            throw new ChainedException("getBoolean: Preferences have not been opened yet!");

        try {
            result = p.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            throw new ChainedException(e);
        }
        return result;
    }

    @Override
    public final void putString(String key, String value) throws ChainedException {
        SharedPreferences p = preferences;
        Editor e = editor;

        if (p == null)
            throw new ChainedException("setString: Preferences have not been opened yet!");
        if (e == null)
            throw new ChainedException("setString: Preferences are not opened for read-write!");

        e.putString(key, value);
    }

    @Override
    public final void putBoolean(String key, boolean value) throws ChainedException {
        SharedPreferences p = preferences;
        Editor e = editor;

        if (p == null)
            throw new ChainedException("setBoolean: Preferences have not been opened yet!");
        if (e == null)
            throw new ChainedException("setBoolean: Preferences are not opened for read-write!");

        e.putBoolean(key, value);
    }

    @Override
    public final void setMode(String name, int mode) throws ChainedException {
        // Delegates to openSet, so the mode argument has no effect and a file that is already open
        // stays open.
        openSet(name, mode);
    }

    // Opens the preferences only if none are open yet.
    @Override
    public final boolean openSet(String name, int mode) throws ChainedException {
        if (name == null)
            throw new ChainedException("Name may not be null!");

        // A later open with a different name is therefore a no-op, and the earlier file stays in
        // use.
        if (preferences == null) {
            tryOpen(name, 1);
        }
        return true;
    }

    @Override
    public final int getInt(String key, int defValue) throws ChainedException {
        SharedPreferences p = preferences;
        int result;

        if (p == null)
            throw new ChainedException("getInt: Preferences have not been opened yet!");

        try {
            result = p.getInt(key, defValue);
        } catch (ClassCastException e) {
            throw new ChainedException(e);
        }
        return result;
    }

    @Override
    public final void putInt(String key, int value) throws ChainedException {
        SharedPreferences p = preferences;
        Editor e = editor;

        if (p == null)
            throw new ChainedException("setInt: Preferences have not been opened yet!");
        if (e == null)
            throw new ChainedException("setInt: Preferences are not opened for read-write!");

        // Like the other puts, the value reaches storage only after close.
        e.putInt(key, value);
    }
}
