/*
 * Declares a single callback method that is handed an order string.
 */
package com.lanveria.payment.pay.interfaces;

public interface LanveriaOrderCreateCallback {

	public void onCallback(final String order);
	
}
