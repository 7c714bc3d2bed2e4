/*
 * Empty marker type for the objects a HandlerFactory creates.
 */
package com.lanbedex.factory;

public interface Handle {
}
