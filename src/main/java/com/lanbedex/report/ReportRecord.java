/*
 * Holds one report's waiting text entries, keyed by interned source and name. The constructor
 * splits its initial text on '^'. buildPayload moves entries from the front into one '|'-joined
 * string of at most 8000 characters and keeps them as pending. The caller then drops them with
 * discardPending or puts them back in front with restorePending.
 */
package com.lanbedex.report;

import java.util.Vector;

public final class ReportRecord {
    public String source;
    public String reportName;
    private Vector entries;
    private Vector pendingEntries;

    ReportRecord(String source,String reportName,StringBuffer recordBuffer) {
        if (source != null) {
            this.source = source.intern();
        }
        if (reportName != null) {
            this.reportName = reportName.intern();
        }
        if (recordBuffer != null) {
            entries = new Vector();
            String s = recordBuffer.toString();
            int idx1 = 0;
            int idx2 = s.indexOf("^");
            if (idx2 == 0) {
                ++idx1;
                idx2 = s.indexOf("^", idx1);
            }
            // Example: "a^b" yields a then b, and text with no '^' becomes a single entry; a
            // leading '^' is skipped, and entries of 8000 characters or more are dropped.
            while (true) {
                if (idx2 <= idx1) {
                    idx2 = s.length();
                }
                String entry = s.substring(idx1, idx2);
                if (entry.length() < 8000) {
                    entries.addElement(entry);
                }
                ++idx2;
                int next = s.indexOf("^", idx2);
                if (idx2 >= s.length()) {
                    break;
                }
                idx1 = idx2;
                idx2 = next;
            }
        }
    }
    public final String buildPayload()  {
        StringBuffer payload = new StringBuffer(1024);
        boolean added = false;

        if (pendingEntries == null) {
            pendingEntries = new Vector();
        }
        else {
            // Clearing here forgets entries pending from a previous build, so discardPending or
            // restorePending must come first.
            pendingEntries.removeAllElements();
        }

        int numEntries = entries.size();
        for (int a=0; !entries.isEmpty(); a++) {
            String record = (String)entries.firstElement();
            if (payload.length() + record.length() + 1 > 8000) {
                // stop before exceeding the maximum payload length
                break;
            }
            entries.removeElementAt(0);
            payload.append('|').append(record);
            pendingEntries.addElement(record);
            added = true;
        }
        // trim removes only whitespace, so the leading separator stays; null means no entries were
        // waiting.
        return (added)
            ? payload.toString().trim()
            : null;
    }
    final void addEntry(StringBuffer sb) {
        if (sb.length() < 8000) {
            entries.addElement(sb.toString());
        }
    }
    public final void discardPending() {
        pendingEntries = null;
    }
    public final void restorePending() {
        if (pendingEntries != null) {
            while (!pendingEntries.isEmpty()) {
                Object record = pendingEntries.lastElement();
                pendingEntries.removeElement(record);
                // Taking from the back and inserting at index 0 keeps the original order: pending
                // [a,b] before [c] gives [a,b,c].
                entries.insertElementAt(record, 0);
            }
        }
    }
}
