package com.lanbedex.util;

/**
 * Implementations of this interface are factories capable of
 * providing NLS strings based on key names.
 *
 */
public interface MessageProvider {
    /**
     * Look up a message associated with a key.
     * @param key the key (optionally with extension separated by '.')
     * @return the string
     */
    public String getString(final String key);

    /**
     * Look up a formatted message associated with a key.
     * @param key the key (optionally with extension separated by '.')
     * @param arg substitution parameter
     * @return the formatted string
     */
    public String getFormattedString(final String key, final Object arg);


    /**
     * Look up a formatted message associated with a key.
     * @param key the key (optionally with extension separated by '.')
     * @param arg1 first substitution parameter
     * @param arg2 second substitution parameter
     * @return the formatted string
     */
    public String getFormattedString(final String key, 
        final Object arg1, final Object arg2);


    /**
     * Look up a formatted message associated with a key.
     * @param key the key (optionally with extension separated by '.')
     * @param parameters substitution parameters
     * @return the formatted string
     */
    public String getFormattedString(final String key, 
        final Object[] parameters);
    /**
     * Look up a delimited list for a key, and split it into an
     * array. 
     * @param key the key (optionally with extension separated by '.')
     * @param delimiters the delimiter characters
     * @return a string array
     */
    public String[] getStringArray(final String key, final String delimiters);

    /**
     * Look up a message associated with a key. 
     * @param key the key (optionally with extension separated by '.')
     * @return the string
     */
    public String getOptionalString(final String key);
}
