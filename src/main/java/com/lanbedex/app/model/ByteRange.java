/*
 * Plain holder of an int start and end with a label.
 */
package com.lanbedex.app.model;

public final class ByteRange {
    public int start;
    public int end;
    public String label;
}
