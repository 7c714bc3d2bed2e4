/*
 * Empty marker type for the listener object a session holds.
 */
package com.lanbedex.billing;

public interface SessionListener {
}
