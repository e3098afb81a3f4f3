package com.ralrirex.normalLib;

import android.os.Handler;

/**
 * A registered {@link BLECallback} and the handler its events are posted on.
 */
public class BLECallbackItem {
	public BLECallback centralCallbak;
	public Handler centralHandler;

	public BLECallbackItem(BLECallback callback, Handler handler) {
		this.centralCallbak = callback;
		this.centralHandler = handler;
	}
}
