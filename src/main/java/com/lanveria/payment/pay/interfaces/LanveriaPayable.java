/*
 * Lets each payment channel be started the same way, from order id, extra string, parameters and
 * callback.
 */
package com.lanveria.payment.pay.interfaces;

import java.util.HashMap;

public interface LanveriaPayable {

	public void doLanveriaPayment(final String orderId,final String ext,
			HashMap<String, String> paramMap, final LanveriaPayResultCallback callback);
	
}
