/*
 * Restates the three Iterator operations as the cursor contract for this package's types.
 */
package app.collect;

import java.util.Iterator;

public interface Cursor2 extends Iterator {
    @Override
    boolean hasNext();

    @Override
    Object next();

    @Override
    void remove();
}
