/*
 * Lightweight message bus on the Android main looper. obtain takes a pooled or new instance, and
 * the caller fills its public fields and sends it. run, posted to the main handler, then delivers
 * it to target or to every registered listener. recycle cancels the instance, clears it and
 * returns it to the pool for later obtain calls.
 */
package com.lanbedex.message;

import android.os.Handler;
import android.os.Looper;

import java.util.Vector;

/**
 * A message delivered on the main looper: to its target when it has one, otherwise to every
 * registered listener (a broadcast). A delayed message can be cancelled until it runs.
 */
public final class Message2 implements Runnable {
   private static final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Broadcast receivers, kept without duplicates and shared by all threads.
    */
   private static final Vector listeners = new Vector();
   /**
    * Recycled messages; obtain takes the one added last.
    */
   private static final Vector pool = new Vector();

   public int what;
   public int arg1;
   public int arg2;
   public Object obj1;
   public Object obj2;
   public MessageHandler target;

   public static Message2 obtain() {
      synchronized (pool) {
         if (!pool.isEmpty()) {
            // Pooled messages come back cleared by recycle, so any field the caller does not set
            // is 0 or null.
            return (Message2) pool.remove(pool.size() - 1);
         }
      }
      return new Message2();
   }

   public static void addListener(MessageHandler listener) {
      synchronized (listeners) {
         if (!listeners.contains(listener)) {
            listeners.add(listener);
         }
      }
   }

   public static void removeListener(MessageHandler listener) {
      listeners.remove(listener);
   }

   public static void broadcast(int what) {
      // Both args are Integer.MIN_VALUE rather than 0; with no target set, the message goes to
      // every listener.
      broadcastMessage(what, Integer.MIN_VALUE, Integer.MIN_VALUE, null, null);
   }

   public static void broadcastMessage(int what, int arg1, int arg2, Object obj1, Object obj2) {
      Message2 m = obtain();
      m.what = what;
      m.arg1 = arg1;
      m.arg2 = arg2;
      m.obj1 = obj1;
      m.obj2 = obj2;
      m.send();
   }

   public void send() {
      mainHandler.post(this);
   }

   /**
    * delay is in milliseconds, as Handler.postDelayed takes it.
    */
   public void sendDelayed(long delay) {
      mainHandler.postDelayed(this, delay);
   }

   public void cancel() {
      mainHandler.removeCallbacks(this);
   }

   /**
    * Clears the message and returns it to the pool; it must not be used afterwards.
    */
   public void recycle() {
      // Cancelling first keeps a still-pending post from running on the cleared, pooled instance.
      cancel();
      what = arg1 = arg2 = 0;
      obj1 = obj2 = null;
      target = null;
      pool.add(this);
   }

   public void run() {
      if (target != null) {
         target.handleMessage(this);
      } else {
         // The listeners are copied first, so a handler that adds or removes listeners during
         // delivery does not disturb this loop. run never recycles the message.
         Object[] current = listeners.toArray();
         for (int i = 0; i < current.length; i++) {
            ((MessageHandler) current[i]).handleMessage(this);
         }
      }
   }
}
