/*
 * Wraps the platform's preference store in one-call reads and writes that never pass a
 * ChainedException on to the caller. Each method asks the platform for a store, locks it, opens
 * the named set, does one get, put or remove, and closes the store in a finally block, so it is
 * closed after a normal return and after a logged failure alike. When a getter fails, it logs the
 * failure and returns the caller's default; when a write fails, it is logged and the call returns
 * normally.
 */
package com.lanbedex.util;

import com.lanbedex.app.base.PlatformRegistry;

/**
 * Utility class for safely performing operations on persistent
 * preferences.
 *
 */
public final class PrefUtil {
    /**
     * Get integer value of preference.
     */
    public static final int getIntPreference(final String set,
        final String key, final int defaultValue) {
        
        // A store is requested on every call; locking on it keeps the open, get and close steps
        // together for any thread holding the same store object.
        final PreferenceStore prefStore = PlatformRegistry.
            getPlatform().createPreferenceStore();
        
        synchronized (prefStore) {
            try {
                // openSet can throw ChainedException, which is caught below; the finally block
                // closes the store before the value reaches the caller.
                prefStore.openSet(set, 3);
                return prefStore.getInt(key, defaultValue);
            } catch (ChainedException ce) {
                // The set name and key are logged with the cause so the failed lookup can be
                // traced.
                Logger.error("PrefUtil", "getIntPreference: preferenceSet" +
                    " = " + set + " key = " + key, ce);
            } finally {
                prefStore.close();
            }
        
            // Reached only when openSet or getInt threw.
            return defaultValue;
        }
    }

    
    /**
     * Get String value of preference.
     */
    public static final String getStringPreference(final String set,
                final String key, final String defaultValue) {

        final PreferenceStore prefStore = PlatformRegistry.
            getPlatform().createPreferenceStore();
        
        synchronized (prefStore) {
            try {
                prefStore.openSet(set, 3);
                // Same pattern as getIntPreference: a throw from openSet or getString ends in the
                // logged default.
                return prefStore.getString(key, defaultValue);
            } catch (ChainedException ce) {
                Logger.error("PrefUtil", "getStringPreference: preferenceSet" +
                    " = " + set + " key = " + key, ce);
            } finally {
                prefStore.close();
            }
        
            return defaultValue;
        }
    }


    /**
     * Delete preference
     * return nothing
     */
    public static final void deletePreference(final String set,
                final String key) {
        
        final PreferenceStore prefStore = PlatformRegistry.
            getPlatform().createPreferenceStore();
        
        synchronized (prefStore) {
            try {
                // Writes open with tryOpen, which by its contract signals failure through its
                // boolean result instead of throwing; that result is not consulted, so only remove
                // can reach the catch below.
                prefStore.tryOpen(set, 1);
                prefStore.remove(key);
            } catch (ChainedException ce) {
                Logger.error("PrefUtil", "deletePreference: preferenceSet" +
                    " = " + set + " key = " + key, ce);
            } finally {
                // Runs on every path, including after a logged failure.
                prefStore.close();
            }
        }
    }


    /** 
     * Get boolean value of preference. 
     */
    public static final boolean getBooleanPreference(final String set,
        final String key, final boolean defaultValue) {
        
        final PreferenceStore prefStore = PlatformRegistry.
            getPlatform().createPreferenceStore();
        
        synchronized (prefStore) {
            try {
                prefStore.openSet(set, 3);
                // Per the store's contract a missing key also yields defaultValue, so callers
                // cannot tell a missing key from a failed read.
                return prefStore.getBoolean(key, defaultValue);
            } catch (ChainedException ce) {
                Logger.error("PrefUtil", "getBooleanPreference: preferenceSet" +
                    " = " + set + " key = " + key, ce);
            } finally {
                prefStore.close();    
            }
        
            return defaultValue;
        }
    }


    /**
     * Set string preference
     * return nothing
     */
    public static final void setStringPreference(final String set,
        final String key, final String value) {

        final PreferenceStore prefStore = PlatformRegistry.
            getPlatform().createPreferenceStore();
        
        synchronized (prefStore) {
            try {
                // As in deletePreference, only putString can raise the ChainedException logged
                // here.
                prefStore.tryOpen(set, 1);
                prefStore.putString(key, value);
            } catch (ChainedException ce) {
                Logger.error("PrefUtil", "setStringPreference: preferenceSet" +
                    " = " + set + " key = " + key, ce);
            } finally {
                prefStore.close();    
            }
        }
    }


    /**
     * Set boolean preference
     * return nothing
     */
    public static final void setBooleanPreference(final String set,
        final String key, final boolean value) {
        
        final PreferenceStore prefStore = PlatformRegistry.
            getPlatform().createPreferenceStore();
        
        synchronized (prefStore) {
            try {
                prefStore.tryOpen(set, 1);
                // Only putBoolean can throw here, since tryOpen does not.
                prefStore.putBoolean(key, value);
            } catch (ChainedException ce) {
                Logger.error("PrefUtil", "setBooleanPreference: preferenceSet" +
                    " = " + set + " key = " + key, ce);
            } finally {
                prefStore.close();    
            }
        }
    }
    
    
    /**
     * A missing key reads as the default, so the first toggle stores its opposite. Returns the new value.
     */
    public static final boolean toggleBooleanPreference(final String set,
        final String key, final boolean defaultValue) {

        final PreferenceStore prefStore = PlatformRegistry.
            getPlatform().createPreferenceStore();
        
        synchronized (prefStore) {
            try {
                prefStore.tryOpen(set, 1);
                
                // Example: with no stored key and defaultValue true, value reads true, is flipped
                // to false, written back, and false is returned.
                boolean value =
                    prefStore.getBoolean(key, defaultValue);
                
                // Flip bit
                value = !value;

                prefStore.putBoolean(key, value);
                
                return value;
            } catch (ChainedException ce) {
                Logger.error("PrefUtil", "toggleBooleanPreference: " +
                    "preferenceSet = " + set + " key = " + key, ce);
            } finally {
                prefStore.close();    
            }
        
            // Reached only after a logged ChainedException; unlike the getters, this returns false
            // rather than defaultValue.
            return false;
        }
    }
}
