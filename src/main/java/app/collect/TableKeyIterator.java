/*
 * Walks a Table's bucket array from the current index down toward 0 and returns each node's key,
 * following a bucket's chain before moving to a lower bucket. The owner table's modCount is
 * checked on every call, so any change since expectedModCount was taken makes next fail fast.
 */
package app.collect;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

final class TableKeyIterator extends HashIterator {
    private Table owner;

    TableKeyIterator(Table table) {
        super(table);
        owner = table;
    }

    @Override
    public final Object next() {
        // The check comes before any read, so a stale chain is never followed after the table
        // changes.
        if (map.modCount == expectedModCount) {
            Node next = nextNode;
            if (next == null) {
                throw new NoSuchElementException();
            }
            nextNode = next.next;
            Node[] table = map.table;
            int i = index;
            // advance to the next non-empty bucket
            while (nextNode == null && i > 0) {
                i--;
                nextNode = table[i];
            }
            index = i;
            lastNode = next;
            return next.key;
        }
        throw new ConcurrentModificationException();
    }
}
