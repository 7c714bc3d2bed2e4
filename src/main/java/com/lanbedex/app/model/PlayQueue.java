/*
 * Appends HistoryEntry items to a private MediaLinkSink and reads them back by index; enqueue
 * passes on the sink's add result.
 */
package com.lanbedex.app.model;

import app.collect.MediaLinkSink;

public final class PlayQueue {

    private final MediaLinkSink queue = new MediaLinkSink();

    public final int size() {
        return queue.size();
    }

    public final HistoryEntry getItem(int index) {
        return (HistoryEntry) queue.get(index);
    }

    public final boolean enqueue(HistoryEntry entry) {
        return queue.add(entry);
    }

}
