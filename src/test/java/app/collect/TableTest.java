package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.Test;

public class TableTest {
   @Test
   public void putGetReplaceAndClearBeyondTheInitialCapacity() {
      Table table = new Table(2);
      for (int i = 0; i < 50; i++) {
         table.put("k" + i, Integer.valueOf(i));
      }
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
   public void entrySetIteratesRemovesAndDetectsChanges() {
      Table table = new Table(4);
      table.put("a", "1");
      table.put("b", "2");
      table.put("c", "3");
      TableKeySet entries = new TableKeySet(table);
      Set<Object> keys = new HashSet<Object>();
      for (Iterator it = entries.iterator(); it.hasNext();) {
         Entry e = (Entry) it.next();
         keys.add(e.getKey());
         if ("b".equals(e.getKey())) {
            it.remove();
         }
      }
      assertEquals(3, keys.size());
      assertEquals(2, entries.size());
      assertNull(table.get("b"));
      Iterator it = entries.iterator();
      table.put("d", "4");
      try {
         it.next();
         fail("a change during iteration must be detected");
      } catch (ConcurrentModificationException expected) {
      }
   }
}
