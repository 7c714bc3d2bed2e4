/*
 * Data holder whose values, amounts included, are all kept as unparsed strings.
 */
package com.lanbedex.app.model;

/**
 * One credit transaction of the account history.
 */
public final class HistoryEntry {

    public String transactionId;
    public String date;
    public String credits;
    public String cost;

}
