/*
 * Declares an empty interface with no methods to implement.
 */
package com.lanbedex.api.requests;

public interface Marker
{
}
