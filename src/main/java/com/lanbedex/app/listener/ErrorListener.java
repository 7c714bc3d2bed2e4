/*
 * Declares no members of its own; every callback comes from CatalogListener.
 */
package com.lanbedex.app.listener;

public interface ErrorListener extends CatalogListener {

}
