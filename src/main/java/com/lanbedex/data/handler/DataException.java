/*
 * IOException that carries retry hints for a failed data request: whether the failure is
 * temporary, how long to wait before retrying, and a cause kept in its own field.
 */
package com.lanbedex.data.handler;

import java.io.IOException;

/**
 * Generic data exception.
 */
public final class DataException extends IOException {
	/**
	 * If <code>true</code>, the data exception is considered to be
	 * temporary.
	 */
	private boolean temporary;

	/**
	 * The retry delay in milliseconds.
	 */
	private long retryDelay;

	/**
	 * The cause of the exception.
	 */
	private Exception cause;

	/**
	 * Returns <code>true</code> if the exception occurred due to a
	 * temporary condition.
	 *
	 * @return <code>true</code> if the request may be retried
	 */
	public final boolean isTemporary() {
		return temporary;
	}

	/**
	 * Returns the time to wait before re-executing the request.
	 *
	 * @return the retry delay in milliseconds
	 */
	public final long getRetryDelay() {
		return retryDelay;
	}

	/**
	 * Returns the exception that caused this exception, or
	 * <code>null</code> if it was not set.
	 */
	@Override
	public final Throwable getCause() {
		// Returns this class's own field rather than the cause Throwable stores, so a cause set
		// through initCause is not returned here.
		return cause;
	}

}
