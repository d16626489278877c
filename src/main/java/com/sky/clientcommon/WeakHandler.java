/*
 * Handler that forwards each message to a weakly held listener, so once the listener is garbage
 * collected, messages are silently dropped.
 */
package com.sky.clientcommon;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
	private WeakReference<MessageListener>	listenerRef = null;
	
	public interface MessageListener {
		public void handleMessage(Message msg);
	}
	
	public WeakHandler(MessageListener listener) {
		listenerRef = new WeakReference<MessageListener>(listener);
	}
	
	@Override
	public void handleMessage(Message msg) {
		MessageListener listener = listenerRef.get();
		if (listener != null) {
			listener.handleMessage(msg);
		}
	}

}
