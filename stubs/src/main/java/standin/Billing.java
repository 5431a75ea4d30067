// Stand-in (stubs/): state shared by the billing SDK stand-ins; billing is not rebuilt.
package standin;

/**
 * Stand-in state shared by the billing SDK stand-ins (MM, Unicom, Huafubao, TenPay, eStore, Ehoo,
 * the UnionPay plugin, the Alipay service). No real billing happens: every stand-in answers
 * unpaid unless a test's own call sets paid.
 */
public class Billing {
	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static boolean isPaid() {
		return paid;
	}

	/** An order number for a stand-in's answer. */
	public static String newTradeId() {
		return Long.toString(System.nanoTime(), 36).toUpperCase();
	}
}
