/*
 * Dispatches data requests either on the calling thread or through a shared queue drained by two
 * WorkerThread instances. The synchronous path picks a protocol from the URI prefix, borrows a
 * data source from DataSourceFactory, lets the handler fetch, and always returns the source
 * afterwards. startWorkers must run before queued requests are processed. The factory's pools must
 * be filled with setMaxConnections, because acquire waits while a pool is empty.
 */
package com.lanbedex.data.handler;

import app.collect.MediaLinkSink;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.util.Logger;

public final class DataManager {
/**
 * Data handling worker threads.
 */
	private static final Thread[] workers = new Thread[2];

	/**
	 * Queue of pending data requests.
	 */
	static final MediaLinkSink requestQueue = new MediaLinkSink(10);

	private DataManager() {
	}
	/**
	 * Creates and starts all worker threads.
	 */
	public static void startWorkers() {
		// Slots that already hold a thread are skipped, so repeated calls start at most two
		// threads in total.
		for (int i = 0, count = Math.min(2, workers.length); i < count; i++) {
			if (workers[i] == null) {
				workers[i] = new WorkerThread(i);

				workers[i].start();
			}
		}
	}

	/**
	 * Fetches data for the given URI and sends it to the given handler.
	 *
	 * @param uri the URI to fetch
	 * @param handler a handler for processing the data
	 * @param access if <code>true</code>, fetches the data immediately
	 *               on the current thread; if <code>false</code>, queues
	 *               the request for processing by a worker thread
	 */
	public
	static final void accessData(String uri, DataHandler handler,boolean access) {
		if (access) {
			// immediately -> perform the request on the current thread
			if (handler.cancelled) {
				Logger.debug("DataManager", "accessData: handler cancelled");
			} else {
				DataSourceFactory factory = DataSourceFactory.getInstance();
				BaseHttpDataSource dataSource = null;

				// Set before acquire so cancel can interrupt this thread; acquire itself retries
				// after an interrupt, so its wait does not end early.
				handler.setWorker(Thread.currentThread());
				try {
					if (uri == null) {
						throw new IllegalArgumentException(
							"DataManager.determineProtocol null URI");
					}
					// 0: HTTP data source, 1: file data source
					int proto = (uri.startsWith(BaseHttpDataSource.HTTP_PREFIX)
						     || uri.startsWith(BaseHttpDataSource.HTTPS_PREFIX))
					? 0
					: (uri.startsWith(PlatformRegistry.getPlatform().getUserAgent())
					   || uri.startsWith(PlatformRegistry.getPlatform().getAppId()))
					? 1
					: -1;
					if (proto == -1) {
						throw new IllegalArgumentException(
							"DataManager.determineProtocol invalid URI: "
							+ uri);
					}

					dataSource = factory.acquire(proto);
					if (dataSource != null) {
						if (!handler.cancelled) {
							handler.handleData(uri, dataSource);
						}
					} else {
						if (!handler.cancelled) {
							Logger.warn("DataManager",
								    "accessData: failed to obtain data source for"
								    + " non-canceled handler: "
								    + handler);
						}
					}
				} finally {
					handler.setWorker(null);
					factory.release(dataSource);
				}
			}
		} else {
			// queue up the request
			Message2 message = null;
			synchronized(requestQueue) {
				message = Message2.obtain();
				message.obj1 = uri;
				message.obj2 = handler;

				requestQueue.add(message);
				// Wakes one thread waiting in WorkerThread.takeRequest; the add and the notify
				// both happen under the queue lock that the workers wait on.
				requestQueue.notify();
			}
		}
	}

}
