/*
 * Holds order details as strings and ints along with a private list of StringTriple entries filled
 * through addEntry.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class Receipt {

    private MediaLinkSink entries;
    public String note;
    public String name;
    public String email;
    public String code;
    public String id;
    public int shipping;
    public int priority;
    public int total;
    public int zip;
    public int status;
    public int quantity;
    public int flags;
    public String phone;
    public int count;
    public int discount;
    public String address;
    public int tax;

    public Receipt() {
        this.entries = new MediaLinkSink();
    }

    public final int entryCount() {
        return this.entries.size();
    }

    public final StringTriple getEntry(int position) {
        return (StringTriple) this.entries.get(position);
    }

    /**
     * Returns false and adds nothing if any of the three strings is null, so every stored triple
     * has all three set.
     */
    public final boolean addEntry(String first, String second, String third) {
        if (first == null || second == null || third == null) {
            return false;
        }
        this.entries.add(new StringTriple(first, second, third));
        return true;
    }
}
