/*
 * Tracks one sent command by its type and msgId. startTimeout posts timeoutRunnable to the main
 * thread after the delay, and cancelTimeout drops that pending runnable. callback, whether reached
 * through a reply or the timeout, lets only the first call through. That call removes the task
 * from CmdManage and posts the listener.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;

/**
 * A command waiting for the gateway's reply with the same msgId. It is answered once: by the
 * first callback, or with the code given to startTimeout when no reply comes in time. The
 * listener runs on the main thread.
 */
public class SendTask {
	private byte type;
	private int msgId;
	private LeedarsonPacketListener listener;
	private boolean answered;
	private int timeoutCode;
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// timeoutCode is read only when the delay runs out, so the code from the latest
			// startTimeout is the one reported.
			callback(ReceiveInfo.newError(timeoutCode));
		}
	};

	public SendTask(byte type, int msgId, LeedarsonPacketListener listener) {
		this.type = type;
		this.msgId = msgId;
		this.listener = listener;
	}

	public byte getType() {
		return type;
	}

	public int getMsgId() {
		return msgId;
	}

	public void startTimeout(int timeout, int code) {
		timeoutCode = code;
		MyApp.postToMainThread(timeoutRunnable, timeout);
	}

	public void cancelTimeout() {
		MyApp.mainHandler.removeCallbacks(timeoutRunnable);
	}

	public void callback(final ReceiveInfo info) {
		// The flag is checked and set under the lock, so a reply and the timeout arriving on
		// different threads produce only one answer.
		synchronized (this) {
			if (answered) {
				return;
			}
			answered = true;
		}
		// The task is removed from CmdManage before the listener is posted, and this happens once
		// per task because of the flag above.
		CmdManage.getInstance().removeTask(this);
		if (listener != null) {
			MyApp.postToMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onReceive(info);
				}
			});
		}
	}
}
