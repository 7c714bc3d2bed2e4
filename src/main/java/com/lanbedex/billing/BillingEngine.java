/*
 * Abstract session type adding nothing to BaseSession; subclasses still implement execute.
 */
package com.lanbedex.billing;

public abstract class BillingEngine extends BaseSession {
	
}
