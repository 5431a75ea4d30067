// Stand-in (stubs/): Umpay Huafubao plugin listener.
package com.umpay.huafubao;

/**
 * Stand-in for Umpay Huafubao's listener: an error in a request; true stops the trade.
 */
public interface HuafubaoListener {
	boolean onError(int errorNum, String errorMsg);
}
