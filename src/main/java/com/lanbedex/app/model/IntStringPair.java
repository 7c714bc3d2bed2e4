/*
 * Plain holder pairing an int key with a String value.
 */
package com.lanbedex.app.model;

public final class IntStringPair {

    public int key;
    public String value;

}
