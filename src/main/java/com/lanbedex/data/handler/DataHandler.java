/*
 * Base for callbacks that process one data request. DataManager records the thread running the
 * request through setWorker and checks cancelled before and during dispatch. cancel sets that flag
 * and interrupts the recorded thread so blocking work can stop. Subclasses override only the
 * stream, error and finish hooks they need.
 */
package com.lanbedex.data.handler;

import jme.compat.io.Connection;
import com.lanbedex.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class DataHandler {
/**
 * Thread that is currently processing the request targeted at this handler.
 */
	private volatile Thread worker;
/**
 * Flag that signals whether this handler is in cancelled state and the
 * worker thread should stop processing the response data stream.
 */
	protected volatile boolean cancelled;

	public DataHandler() {
	}
/**
 * Handles the server reply stream.  Does nothing by default.
 * 
 * @param connection HTTP client connection
 * @param in the reply stream
 */
	public void handleInput(Connection connection,InputStream in) {
	}
/**
 * Handles the server request stream.  Does nothing by default.
 *
 * @param connection HTTP client connection
 * @param out the request stream
 */
	public  void handleOutput(Connection connection,OutputStream out) {
	}
/**
 * Handles an error.
 *
 * @param e the exception
 */
	public void handleError(Exception e) {
		Logger.error("DataHandler", "handleError:", e);
	}
/**
 * Fetches data from the given URI using the given data source.
 *
 * @param uri the URI to fetch the data from
 * @param dataSource the data source to use for fetching the data
 */
	public abstract void handleData(String uri,BaseHttpDataSource dataSource);
	/**
	 * Package-private: DataManager sets the running thread before dispatch and clears it with null
	 * in a finally block.
	 */
	final void setWorker(Thread worker) {
		this.worker = worker;
	}
/**
 * @param c
 * @return true if HTTP response code accepted
 */
	public boolean accepts(Connection c) {
		return true;
	}

	public void onFinished() {
	}

	/**
	 * Cancels data handling and interrupts the worker thread, if any.
	 */
	public final void cancel() {
		cancelled = true;
		// Interrupt the worker thread if we have one.
		Thread worker = this.worker;
		// The field is read once into a local, so a concurrent setWorker(null) between the check
		// and the interrupt cannot cause a NullPointerException.
		if (worker != null) {
			worker.interrupt();
		}
	}

	/**
	 * Returns the URI handled by this handler, or <code>null</code> if
	 * not applicable.
	 *
	 * @return the URI, or <code>null</code>
	 */
	public String getUri() {
		return null;
	}
}
