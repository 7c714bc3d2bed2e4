/*
 * Subtype of Dialog2 that adds nothing to the dialog contract.
 */
package com.lanbedex.app.base.view;

public interface ConfirmDialog extends Dialog2 {

}
