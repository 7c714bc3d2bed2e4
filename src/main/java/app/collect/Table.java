/*
 * Maps keys to values through an array of singly linked buckets. get, put and removeNode each find
 * a key by hashing it with indexFor and walking that bucket's chain with equals, and null keys
 * always land in bucket 0. put grows the array before adding a node once size reaches three
 * quarters of the array's length. modCount counts structural changes only, and HashIterator
 * compares it with its own copy to detect changes made outside it.
 */
package app.collect;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Hash table of key/value nodes chained per bucket. Its iterator returns the keys.
 */
public class Table {
    /**
     * Bucket heads. The length is at least 1 from the constructor and 2n+1 after every resize, so
     * the modulo in indexFor never divides by zero.
     */
    Node[] table;
    int size;
    /**
     * Bumped by inserts, removals and clear, but not when put only replaces the value of a key
     * that is already present.
     */
    int modCount;

    public Table(int capacity) {
        table = new Node[Math.max(capacity, 1)];
    }

    public final int size() {
        return size;
    }

    private int indexFor(Object key) {
        // Masking the sign bit keeps the remainder non-negative: a hash of -5 becomes 2147483643,
        // which in a table of length 7 falls in bucket 4.
        return key == null ? 0 : (key.hashCode() & 0x7fffffff) % table.length;
    }

    final Node getNode(Object key) {
        for (Node n = table[indexFor(key)]; n != null; n = n.next) {
            if (key == null ? n.key == null : key.equals(n.key)) {
                return n;
            }
        }
        return null;
    }

    public final Object get(Object key) {
        Node n = getNode(key);
        return n == null ? null : n.value;
    }

    public final Object put(Object key, Object value) {
        Node n = getNode(key);
        if (n != null) {
            Object old = n.value;
            n.value = value;
            return old;
        }
        // Checked before adding, using integer division. A table of length 1 has threshold 0 and
        // resizes on the first insert; one of length 3 resizes when it already holds 2.
        if (size >= table.length * 3 / 4) {
            resize();
        }
        int i = indexFor(key);
        table[i] = new Node(key, value, table[i]);
        size++;
        modCount++;
        return null;
    }

    private void resize() {
        Node[] old = table;
        // The new array must be assigned before the loop, because indexFor reads the length of the
        // table field; lengths grow 1, 3, 7, 15.
        table = new Node[old.length * 2 + 1];
        for (int i = 0; i < old.length; i++) {
            for (Node n = old[i]; n != null;) {
                Node next = n.next;
                int j = indexFor(n.key);
                // Nodes are relinked rather than copied, which reverses their order within each
                // chain.
                n.next = table[j];
                table[j] = n;
                n = next;
            }
        }
    }

    final Node removeNode(Object key) {
        int i = indexFor(key);
        Node prev = null;
        // prev trails n by one node so a match can be unlinked; while prev is still null, the
        // match is the bucket head.
        for (Node n = table[i]; n != null; prev = n, n = n.next) {
            if (key == null ? n.key == null : key.equals(n.key)) {
                if (prev == null) {
                    table[i] = n.next;
                } else {
                    prev.next = n.next;
                }
                size--;
                modCount++;
                return n;
            }
        }
        return null;
    }

    public final void clear() {
        for (int i = 0; i < table.length; i++) {
            table[i] = null;
        }
        size = 0;
        modCount++;
    }

    final Iterator iterator() {
        return new TableKeyIterator(this);
    }
}

interface Entry {
    Object getKey();

    Object getValue();
}

/**
 * Equality and hash use the key and the value together, so two nodes with the same key but
 * different values are not equal.
 */
final class Node implements Entry {
    final Object key;
    Object value;
    Node next;

    Node(Object key, Object value, Node next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Entry)) {
            return false;
        }
        Entry e = (Entry) obj;
        return (key == null ? e.getKey() == null : key.equals(e.getKey()))
                && (value == null ? e.getValue() == null : value.equals(e.getValue()));
    }

    @Override
    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }
}

/**
 * Walks the buckets from the last to the first; subclasses return the key of the next node.
 */
abstract class HashIterator implements Iterator {
    final Table map;
    int expectedModCount;
    Node nextNode;
    int index;
    Node lastNode;

    HashIterator(Table table) {
        map = table;
        expectedModCount = table.modCount;
        // Starts past the last bucket and steps down until it finds a non-empty one; for an empty
        // table nextNode stays null and hasNext is false at once.
        index = table.table.length;
        while (nextNode == null && index > 0) {
            index--;
            nextNode = table.table[index];
        }
    }

    public final boolean hasNext() {
        return nextNode != null;
    }

    public final void remove() {
        if (lastNode == null) {
            throw new IllegalStateException();
        }
        if (map.modCount != expectedModCount) {
            throw new ConcurrentModificationException();
        }
        map.removeNode(lastNode.key);
        // Resyncing expectedModCount after the removal lets the walk go on. Clearing lastNode
        // makes a second remove before the next step throw IllegalStateException.
        expectedModCount = map.modCount;
        lastNode = null;
    }
}
