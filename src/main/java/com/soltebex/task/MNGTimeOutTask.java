package com.soltebex.task;

import com.soltebex.listener.MNGTimeOutListener;

import java.util.TimerTask;

/**
 * Scheduled by the adapters on their own Timer; tells the listener once the delay has passed.
 */
public class MNGTimeOutTask extends TimerTask {

	private MNGTimeOutListener _listener;

	public MNGTimeOutTask(MNGTimeOutListener listener) {
		_listener = listener;
	}

	@Override
	public void run() {
		_listener.onTimeOut();
	}
}
