package com.soltebex;

import android.content.Context;

import com.soltebex.global.MNGConstants;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.SolteBexType;

import java.util.HashMap;

/**
 * Base of the network adapters. SolteBexFactory creates each by class name through the
 * (parameters, context) constructor, sets its type and listeners, and calls the matching create.
 * A create that a network does not override answers false.
 */
public abstract class SolteBexAdapter {

	protected HashMap<String, String> _parameters;
	protected Context _context;
	/**
	 * Lock under which an adapter settles the single outcome of a request.
	 */
	protected final Object _lock = new Object();
	protected int _timeOut = MNGConstants.DEFAULT_TIME_OUT;
	protected SolteBexType _adsType;
	protected MNGBannerListener _bannerListener;
	protected MNGInterstitialListener _interstitialListener;
	protected MNGNativeListener _nativeListener;

	public SolteBexAdapter(HashMap<String, String> parameters, Context context) {
		_parameters = parameters;
		_context = context;
	}

	/**
	 * Takes the network's "timeout" parameter in ms where it is a positive number, else the
	 * default.
	 */
	protected void checkOutTimeOutPriority() {
		_timeOut = MNGConstants.DEFAULT_TIME_OUT;
		try {
			int timeOut = Integer.parseInt(_parameters.get("timeout"));
			if (timeOut > 0) {
				_timeOut = timeOut;
			}
		} catch (NumberFormatException e) {
			// no usable timeout: the default stays
		}
	}

	public boolean createBanner(MNGFrame frame, MNGPreference preference) {
		return false;
	}

	public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
		return false;
	}

	public boolean createNative(MNGPreference preference) {
		return false;
	}

	public boolean displayInterstitial() {
		return false;
	}

	public boolean isInterstitialReady() {
		return false;
	}

	/**
	 * Called last by the adapters: no listener hears from this adapter afterwards.
	 */
	public void releaseMemory() {
		synchronized (_lock) {
			_bannerListener = null;
			_interstitialListener = null;
			_nativeListener = null;
		}
	}
}
