package com.lanbedex.util;

/**
 * Storage for persistent preferences.
 */

public interface PreferenceStore {
    
    /**
     * Open preference record.
     *
     * @param preferenceSet
     * @param mode open mode
     */
    public boolean openSet(final String preferenceSet, final int mode) 
        throws ChainedException;
        
    /**
     * Try to open preference record, return result. Do not throw
     * exceptions in error conditions.
     *
     * @param preferenceSet
     * @param mode open mode
     */
    public boolean tryOpen(final String preferenceSet, final int mode);

    /**
     * Get int preference.
     *
     * @param key
     * @param defaultValue value to return if key not found
     * @return the int value corresponding to key, or default if key not found
     */
    public int getInt(final String key, final int defaultValue)
        throws ChainedException;

    /**
     * Get boolean preference.
     *
     * @param key
     * @param defaultValue value to return if key not found
     * @return the boolean value corresponding to key, or default if key not found
     */
    public boolean getBoolean(final String key, final boolean defaultValue)
        throws ChainedException;

    /**
     * Get string preference.
     *
     * @param key
     * @param defaultValue value to return if key not found
     * @return the string value corresponding to key, or default if key not found
     */
    public String getString(final String key, final String defaultValue)
        throws ChainedException;

    /**
     * Set String preference. 
     *
     * @param key
     * @param value
     */
    public void putString(final String key, final String value)
        throws ChainedException;
        
    /**
     * Set boolean preference. 
     *
     * @param key
     * @param value
     */
    public void putBoolean(final String key, final boolean value)
        throws ChainedException;

    /**
     * Set int preference.
     *
     * @param key
     * @param value
     */
    public void putInt(final String key, final int value)
        throws ChainedException;

    /**
     * Set the open mode to match the argument, for increased performance
     * (caller knows what it intends to do).
     *
     * @param preferenceSet
     * @param mode
     */
    public void setMode(final String preferenceSet, final int mode)
        throws ChainedException;


    /**
     * Removes preference. 
     *
     * @param key
     */
    public boolean remove(final String key)
        throws ChainedException;

    /**
     * Close preference record. 
     */
    public boolean close();
}
