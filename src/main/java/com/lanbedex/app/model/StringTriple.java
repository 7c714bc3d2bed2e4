/*
 * Holds three strings; the package-private constructor means only this package, such as
 * Receipt.addEntry, creates them.
 */
package com.lanbedex.app.model;

public final class StringTriple {

    public String first;
    private String second;
    public String third;

    StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
