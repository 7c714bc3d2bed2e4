/*
 * A Vector, whose methods synchronize on the list itself, with an insert that takes the index
 * first and then the item.
 */
package app.collect;

import java.util.Vector;

/**
 * Growable list of links and other items; callers also use it as a wait/notify monitor.
 */
public class MediaLinkSink extends Vector {
    public MediaLinkSink() {
    }

    public MediaLinkSink(int capacity) {
        super(capacity);
    }

    public final void insert(int index, Object item) {
        insertElementAt(item, index);
    }
}
