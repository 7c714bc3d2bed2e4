/*
 * Subtype of View2 that adds no methods of its own.
 */
package com.lanbedex.app.base.view;

public interface Toast2 extends View2 {
}
