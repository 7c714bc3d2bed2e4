/*
 * Creates a Handle from a message code, a key and data.
 */
package com.lanbedex.factory;

public interface HandlerFactory {
	public Handle createHandler(int message,String key,Object data);
}
