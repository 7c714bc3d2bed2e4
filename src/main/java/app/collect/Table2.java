/*
 * Declares a minimal value table: a count, a membership test and insertion by value.
 */
package app.collect;

public interface Table2 {
    int size();

    boolean contains(Object value);

    Object put(Object value);
}
