/*
 * Callback pair notified when a connection is made or lost.
 */
package com.telbeza.skillshub.api.module;

public interface ConnectionCallback {
	void onConnected();

	void onDisconnected();
}
