/*
 * Background loop that takes requests from DataManager's shared queue in FIFO order and runs each
 * through the synchronous accessData path, skipping cancelled or null handlers. Runtime errors go
 * to the handler's handleError, and every message is recycled afterwards.
 */
package com.lanbedex.data.handler;

import app.collect.MediaLinkSink;
import com.lanbedex.message.Message2;
import com.lanbedex.util.Logger;

final class WorkerThread extends Thread {
/**
 * Current data request being worked on.
 */
	private Message2 currentRequest;

	public WorkerThread(int number) {
		super("WorkerThread-"+number);
}

	private Message2 takeRequest()
	throws InterruptedException {
		MediaLinkSink queue = DataManager.requestQueue;
		while (true) {
			synchronized(queue) {
				if (queue.size() > 0) {
					return (Message2)queue.remove(0);
				}
				// Waiting releases the queue lock; after a notify the loop checks the size again,
				// since another worker may have taken the item first.
				queue.wait();
			}
		}
	}

	@Override
	public final void run() {
		while (true) {
			try {
				do {
					currentRequest = takeRequest();
				} while (currentRequest == null);

				DataHandler handler = null;
				try {
					String uri = (String)currentRequest.obj1;
					handler = (DataHandler)currentRequest.obj2;
					if (handler != null) {
						if (handler.cancelled) {
							if (Logger.isDebugEnabled()) {
								Logger.debug("DataManager.WorkerThread",
									     "run: skipping "
									     + uri
									     + " because the handler was cancelled.");
							}
						} else {
							DataManager.accessData(uri, handler, true);
						}
					} else {
						Logger.warn(
							"DataManager.WorkerThread",
							"run: skipping "
							+ uri
							+ " because the handler is null."
						);
					}
				} catch (RuntimeException e) {
					Logger.error("DataManager.WorkerThread",
						     "run: unexpected error in data handler", e);
					if (handler != null) {
						handler.handleError(e);
					}
				} finally {
					currentRequest.recycle();
					currentRequest = null;
				}
			} catch (InterruptedException e) {
				// An interrupt, such as one left by DataHandler.cancel, surfaces at the next wait;
				// it is logged and the loop continues.
				Logger.debug("DataManager.WorkerThread",
					     "run: worker thread interrupted");
			}
		}
	}

}
