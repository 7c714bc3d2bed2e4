/*
 * Keeps one pool of reusable data sources per protocol, with index 0 for HTTP and 1 for files.
 * setMaxConnections fills a pool once. acquire takes the oldest source and blocks while the pool
 * is empty. release puts a source back under the pool's lock and wakes one waiter.
 */
package com.lanbedex.data.handler;

import com.lanbedex.util.Logger;

import java.util.Vector;

/**
 * Simple singleton that provides BaseHttpDataSource instances to the
 * callers and takes them back for future use.
 */
public final class DataSourceFactory {
/**
 * Singleton instance of the data source factory.
 */
	private static final DataSourceFactory instance = new DataSourceFactory();

	/**
	 * Raw Vectors of BaseHttpDataSource; a protocol outside 0 and 1 throws
	 * ArrayIndexOutOfBoundsException in every method that indexes this array.
	 */
	private final Vector[] pools;
	/**
	 * Creates an empty pool for each protocol.
	 */
	private DataSourceFactory() {
		pools = new Vector[2];
		for (int i=pools.length-1; i>=0; i--) {
			pools[i] = new Vector();
		}
	}
/**
 * Returns the singleton instance of the data source factory.
 */
	public static DataSourceFactory getInstance() {
		return instance;
	}

	/**
	 * An interrupt does not end the wait: the call recurses and waits again.
	 */
	final BaseHttpDataSource acquire(int protocol) {
		Vector pool = pools[protocol];
		synchronized (pool) {
			while (pool.isEmpty()) {
				try {
					pool.wait();
				} catch (InterruptedException e) {
					return acquire(protocol);
				}
			}
			BaseHttpDataSource result = (BaseHttpDataSource) pool.firstElement();
			pool.removeElement(result);
			return result;
		}
	}
	/**
	 * Fills the pool of data sources for the given protocol, unless it
	 * has already been filled.  Two data sources are always created.
	 *
	 * @param protocol the protocol for which to create the data sources,
	 *                 0 for HTTP or 1 for file
	 * @param size the requested number of open connections; not used
	 */
	public final void setMaxConnections(int protocol, int size) {
			Vector pool = pools[protocol];
			// Checked before locking; a pool whose sources are all borrowed reads as empty and
			// would be filled again.
			if (pool.size() != 0) {
				Logger.warn("DataSourceFactory",
					    "setMaxConnections: already set the maximum"
					    + " number of connections for protocol "
					    + protocol);
				return;
			}

			synchronized (pool) {
			// fill the vector
			for (int i=0; i<2; i++) {
				BaseHttpDataSource dataSource;
				switch (protocol) {
				case 0:
					dataSource = new HttpDataSource();
					break;
				case 1:
					dataSource = new FileDataSource();
					break;
				default:
					Logger.warn("DataSourceFactory",
						    "setMaxConnections: unknown protocol "
						    + protocol);
					dataSource = null;
					break;
				}
				if (dataSource != null) {
					pool.addElement(dataSource);
				}
			}
		}
	}

	final void release(BaseHttpDataSource dataSource) {
		if (dataSource != null) {
			// The source's own getProtocol picks the pool, so it must return the index the source
			// was acquired from.
			int proto = dataSource.getProtocol();
			Vector pool = pools[proto];
			synchronized (pool) {
				pool.addElement(dataSource);
				pool.notify();
			}
		}
	}
}
