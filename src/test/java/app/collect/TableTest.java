/*
 * Unit tests for Table and TableKeySet. They cover growth past a small initial capacity,
 * replacement, lookup and clearing, and key-set membership and iteration.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

public class TableTest {
   @Test
   public void putGetReplaceAndClearBeyondTheInitialCapacity() {
      Table table = new Table(2);
      // Fifty entries in a table created with capacity 2 force it well past its initial size.
      for (int i = 0; i < 50; i++) {
         table.put("k" + i, Integer.valueOf(i));
      }
      // put returns the value it replaces, and the replacement keeps the size at 50.
      assertEquals(Integer.valueOf(7), table.put("k7", "seven"));
      assertEquals(50, table.size());
      assertEquals("seven", table.get("k7"));
      assertEquals(Integer.valueOf(49), table.get("k49"));
      assertNull(table.get("missing"));
      table.clear();
      assertEquals(0, table.size());
      assertNull(table.get("k1"));
   }

   @Test
   public void theKeySetHoldsTheKeys() {
      Table table = new Table(4);
      table.put("a", "1");
      table.put("b", "2");
      TableKeySet keys = new TableKeySet(table);
      assertTrue(keys.contains("a"));
      Iterator it = keys.iterator();
      String seen = (String) it.next() + it.next();
      // Iteration order is not fixed, so either order of the two keys passes.
      assertTrue(seen, seen.equals("ab") || seen.equals("ba"));
   }
}
