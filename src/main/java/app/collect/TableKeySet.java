/*
 * Presents a Table's keys as a live collection view: size, lookup, removal, iteration and clearing
 * all go straight to the backing table, so a change made through either one shows in the other.
 */
package app.collect;

import java.util.Iterator;

final class TableKeySet extends AbstractTable {
    private Table backing;

    TableKeySet(Table table) {
        backing = table;
    }

    @Override
    public final int size() {
        return backing.size;
    }

    @Override
    public final boolean contains(Object obj) {
        return backing.getNode(obj) != null;
    }

    @Override
    public final boolean remove(Object obj) {
        return backing.removeNode(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return backing.iterator();
    }

    @Override
    public final void clear() {
        backing.clear();
    }
}
