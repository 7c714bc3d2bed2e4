/*
 * Checks Message2 delivery on the main looper under Robolectric, which runs posted work only when
 * the test idles the looper. Direct sends reach their target in order. Broadcasts reach each
 * registered listener once. Delayed messages wait their full delay unless cancelled.
 */
package com.lanbedex.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Message2Test {
   private final List<String> received = new ArrayList<String>();

   private MessageHandler recorder(final String name) {
      return new MessageHandler() {
         public void handleMessage(Message2 message) {
            // Records each delivery as name, what, arg1 and obj1, so one list shows who received
            // what, in which order.
            received.add(name + message.what + ":" + message.arg1 + ":" + message.obj1);
         }
      };
   }

   private static void idle(long millis) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
   }

   @Test
   public void sendDeliversToTargetOnTheMainLooperInOrder() {
      MessageHandler target = recorder("t");
      for (int what = 1; what <= 3; what++) {
         Message2 m = Message2.obtain();
         m.target = target;
         m.what = what;
         m.send();
      }
      // Nothing arrives until the looper is idled.
      assertEquals(0, received.size());
      idle(0);
      assertEquals("[t1:0:null, t2:0:null, t3:0:null]", received.toString());
   }

   @Test
   public void broadcastReachesRegisteredListenersOnly() {
      MessageHandler a = recorder("a");
      MessageHandler b = recorder("b");
      Message2.addListener(a);
      Message2.addListener(b);
      // Adding a a second time does not make it receive twice: only one a27 is recorded.
      Message2.addListener(a);
      Message2.broadcastMessage(27, 4, 5, "x", null);
      idle(0);
      Message2.removeListener(b);
      Message2.broadcast(28);
      idle(0);
      Message2.removeListener(a);
      Message2.broadcast(29);
      idle(0);
      // Once b is removed, 28 reaches only a, with arg1 Integer.MIN_VALUE and no object; after a
      // is removed, 29 reaches nobody.
      assertEquals("[a27:4:x, b27:4:x, a28:" + Integer.MIN_VALUE + ":null]", received.toString());
   }

   @Test
   public void delayedMessageWaitsAndCancelStopsIt() {
      Message2 late = Message2.obtain();
      late.target = recorder("d");
      late.what = 90;
      late.sendDelayed(60000);
      Message2 cancelled = Message2.obtain();
      cancelled.target = recorder("c");
      cancelled.sendDelayed(10);
      cancelled.cancel();
      // At 59 999 ms the 60 s message is still pending, and one more millisecond delivers it. The
      // cancelled message never arrives, though its 10 ms have passed.
      idle(59999);
      assertEquals(0, received.size());
      idle(1);
      assertEquals("[d90:0:null]", received.toString());
   }
}
