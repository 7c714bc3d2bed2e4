/*
 * Subtype of View2 that adds no methods of its own.
 */
package com.lanbedex.app.base.view;

public interface ActivityView extends View2 {

}
