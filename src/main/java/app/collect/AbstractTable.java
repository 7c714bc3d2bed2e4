/*
 * Gives this package's collections a base class in which subclasses supply size and iterator.
 * contains, remove, clear and toString are all built on that iterator, so each one is a linear
 * scan. add always throws, so a subclass that wants insertion must override it.
 */
package app.collect;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractTable extends AbstractCollection implements Collection {
    protected AbstractTable() {
    }

    @Override
    public abstract int size();

    @Override
    public abstract Iterator iterator();

    /**
     * A null argument is matched by identity and any other argument by obj.equals(element), so the
     * argument's own equals decides a match; the scan stops at the first hit.
     */
    public boolean contains(Object obj) {
        Iterator it = iterator();
        if (obj == null) {
            while (it.hasNext()) {
                if (it.next() == null) {
                    return true;
                }
            }
        } else {
            while (it.hasNext()) {
                if (obj.equals(it.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties the collection one element at a time through the iterator's remove, so it depends on
     * the subclass iterator supporting remove after each next.
     */
    public void clear() {
        Iterator it = iterator();
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public boolean add(Object obj) {
        throw new RuntimeException("AbstractCollection.add: unsupported operation");
    }

    /**
     * Drops only the first element matched the same way as in contains, through the iterator, and
     * returns whether anything was removed; duplicates after it stay.
     */
    public boolean remove(Object obj) {
        Iterator it = iterator();
        if (obj == null) {
            while (it.hasNext()) {
                if (it.next() == null) {
                    it.remove();
                    return true;
                }
            }
        } else {
            while (it.hasNext()) {
                if (obj.equals(it.next())) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("[");
        Iterator it = iterator();
        // Checking hasNext again after each element puts the separator only between elements, e.g.
        // "[a, b]", and gives "[]" when empty.
        boolean b = it.hasNext();
        while (b) {
            Object obj = it.next();
            // An element that is this collection itself prints as a placeholder, so toString
            // cannot recurse into itself.
            sbuf.append(obj == this ? "(this Collection)" : String.valueOf(obj));
            b = it.hasNext();
            if (b) {
                sbuf.append(", ");
            }
        }
        sbuf.append("]");
        return sbuf.toString();
    }
}
