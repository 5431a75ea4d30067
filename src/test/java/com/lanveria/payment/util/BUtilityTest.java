/*
 * Checks two BUtility helpers with fixed inputs: the request signature, and the SIM type derived
 * from the operator code set on the phone.
 */
package com.lanveria.payment.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HostTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BUtilityTest {

	@Test
	public void signIsTheMd5OfTheSortedPairsThenTheKey() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("t", "1700000000");
		map.put("pid", "ORD1");
		map.put("appid", "1001");
		// Sorting the keys gives appid, pid, t. The pairs are joined with & and the key is
		// appended with no separator before hashing.
		byte[] md5 = MessageDigest.getInstance("MD5").digest("appid=1001&pid=ORD1&t=1700000000KEY".getBytes("UTF-8"));
		// %032x keeps leading zeros, so the expected digest is always 32 lowercase hex characters.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), BUtility.getNewSign(map, "KEY"));
	}

	@Test
	public void simTypeFollowsTheOperatorCode() {
		String[][] cases = { { "46002", "1" }, { "46007", "1" }, { "46006", "2" }, { "46011", "3" }, { "46020", "0" } };
		for (String[] c : cases) {
			HostTestSupport.phone(c[0]);
			assertEquals(c[0], Integer.parseInt(c[1]), BUtility.checkSIMType(RuntimeEnvironment.getApplication()));
		}
	}
}
