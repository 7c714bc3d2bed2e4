/*
 * Pairs an int width with a label; the no-argument constructor leaves 0 and null.
 */
package com.lanbedex.app.model;

public final class Resolution {

    public int width;
    public String label;

    public Resolution() {
    }

    public Resolution(int width, String label) {
        this.width = width;
        this.label = label;
    }

}
