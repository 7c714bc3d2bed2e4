/*
 * Splits a string into runs of non-delimiter characters and hands them out as an Enumeration. The
 * public constructor uses space, tab, newline, carriage return and form feed as delimiters.
 * hasMoreElements skips delimiters and stores the next token's start in nextStart, which the
 * following nextToken reuses instead of scanning again; position marks where the last token ended.
 */
package com.lanbedex.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This class splits a string into tokens separated by delimiter
 * characters, similar to a StringTokenizer.
 * 
 */
public final class Tokenizer implements Enumeration {
    private String input;
    private int length;
    private int position = 0;
    private int nextStart = -1;
    private boolean nextValid = false;
    private String delimiters;
    private boolean returnDelims;
    /**
     * Largest delimiter character; any char above it cannot be a delimiter, so the indexOf lookup
     * is skipped for it.
     */
    private char maxDelimiter;
    
    public Tokenizer(String aText) {
        this(aText, " \t\n\r\f", false);
    }

    private Tokenizer(String aString, String aDelimiters, boolean 
                                                    isReturnDelims) {        
        input = aString;
        // A null string throws NullPointerException here.
        length = aString.length();
        delimiters = aDelimiters;
        // Returning delimiters is not supported
        returnDelims = false;

        computeMaxDelimiter();
    }
    
    private int skipDelimiters(int startPos) {
        if (delimiters == null) {
            throw new NullPointerException();
        }

        int position = startPos;

        while (!returnDelims && position < length) {
            char c = input.charAt(position);

            // Stops at the first non-delimiter, or at length if only delimiters remain.
            if (( c > maxDelimiter) || (delimiters.indexOf(c) < 0)) {
                break;
            }
            position++;
        }
        return position;
    }
    
    private int findTokenEnd(int startPos) {

        int position = startPos;

        while (position < length) {
            char c = input.charAt(position);

            if ((c <= maxDelimiter) && (delimiters.indexOf(c) >= 0)) {
                break;
            }
            position++;
        }

        if (returnDelims && startPos == position) {
            char c = input.charAt(position);

            if ((c <= maxDelimiter) && (delimiters.indexOf(c) >= 0)) {
                position++;
            }
        }

        return position;

    }
    
    private void computeMaxDelimiter() {
        if (delimiters == null) {
            maxDelimiter = 0;
            return;
        }

        char m = 0;

        for (int i = 0; i < delimiters.length(); i++) {
            char c = delimiters.charAt(i);
            if (m < c) {
                m = c;
            }
        }
        maxDelimiter = m;
    }

    public final String nextToken() {
        /*
         * nextStart is set in hasMoreElements
         */
        position = (nextValid || nextStart < 0) ? skipDelimiters(position)
                : nextStart;
        nextValid = false;
        // Clearing nextStart makes a later nextToken without a fresh hasMoreElements rescan from
        // position.
        nextStart = -1;        

        // Example: for "  ab cd", hasMoreElements sets nextStart to 2, nextToken returns "ab" and
        // leaves position at 4; the next call skips to 5 and returns "cd"; position is then 7, the
        // length, so another call throws here.
        if (position >= length)
            throw new NoSuchElementException();

        int start = position;
        position = findTokenEnd(position);
        return input.substring(start, position);
    }

    public final boolean hasMoreElements() {
        nextStart = skipDelimiters(position);
        // Empty or all-delimiter input gives false on the first call.
        return nextStart < length;
    }
    
    public final Object nextElement() {
        return nextToken();
    }
}
