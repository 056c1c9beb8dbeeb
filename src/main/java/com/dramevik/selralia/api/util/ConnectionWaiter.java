package com.dramevik.selralia.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class ConnectionWaiter {

	/**
	 * Tells whether the device's network is up, as its connectivity state reports it. No address
	 * is contacted.
	 */
	public static boolean ping() {
		ConnectivityManager manager = (ConnectivityManager) ApplicationContext.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
}
