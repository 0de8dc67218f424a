package com.selmevan.geolocationmodifierfree.worker;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A stoppable thread which is able to send local broadcast messages.
 * 
 */
public class BroadcastThread extends StoppableThread {

	private final LocalBroadcastManager broadcaster;

	/**
	 * Creates a broadcast thread for sending broadcast message.
	 * 
	 * @param broadcaster
	 *         The local broadcast manager.
	 */
	public BroadcastThread(LocalBroadcastManager broadcaster) {
		this.broadcaster = broadcaster;
	}

	/**
	 * Send local broadcast message.
	 * 
	 * @param action
	 *         The broadcast action.
	 */
	public final void sendBroadcastMessage(int action) {
		// Without a manager the message is silently dropped.
		if (broadcaster == null) return;
		// Receivers filter on the action "BROADCAST_MESSAGE" and read the code from the
		// "BROADCAST_ACTION" extra.
		Intent intent = new Intent("BROADCAST_MESSAGE");
		intent.putExtra("BROADCAST_ACTION", action);
		broadcaster.sendBroadcast(intent);
	}

}
