/*
 * Queues three requests before any worker runs, then starts one WorkerThread. It checks that the
 * worker hands each URI to the handler once and in queue order, leaving the queue empty. The
 * handler runs on the worker thread, so the list is guarded by its own monitor.
 */
package com.lanbedex.data.handler;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestQueueTest {
   @Test
   public void queuedRequestsAreTakenOnceEachInOrder() throws Exception {
      DataSourceFactory.getInstance().setMaxConnections(0, 2);
      final List<String> handled = new ArrayList<String>();
      DataHandler handler = new DataHandler() {
         public void handleData(String uri, BaseHttpDataSource dataSource) {
            synchronized (handled) {
               handled.add(uri);
               handled.notifyAll();
            }
         }
      };
      for (String uri : new String[] {"http://h/1", "http://h/2", "http://h/3"}) {
         DataManager.accessData(uri, handler, false);
      }
      WorkerThread worker = new WorkerThread(9);
      worker.setDaemon(true);
      worker.start();
      synchronized (handled) {
         long end = System.currentTimeMillis() + 5000;
         while (handled.size() < 3 && System.currentTimeMillis() < end) {
            // wait releases the lock so the worker can add. The loop gives up after 5 s.
            handled.wait(100);
         }
      }
      // A short pause after the third call lets a repeated hand-out show up as a fourth entry.
      Thread.sleep(200);
      assertEquals("[http://h/1, http://h/2, http://h/3]", handled.toString());
      assertEquals(0, DataManager.requestQueue.size());
   }
}
