/*
 * Runs ad mediation across networks. initialize stores the device id and, on a background thread,
 * saves a dispatcher JSON in MNGSharedPreferences. Each create call goes through request, which
 * reads the current placement's adapters from that dispatcher and sorts them by priority.
 * nextNetwork then builds each adapter by reflection and wires it to an AdapterListener, stopping
 * at the first one that starts a request. Adapter callbacks are posted to the main-thread Handler
 * and dropped once their adapter is no longer _adapter: a failure moves on to the next network,
 * and a load sets _loaded and tells the app's listener. The expected order is initialize, then the
 * setters, then a create call.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.soltebex.global.MNGConstants;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGWebClient;
import com.soltebex.util.SolteBexType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK. initialize keeps the app's dispatcher; a factory then asks the networks
 * of a placement for an ad, in priority order, and hands the first one that loads to its listener
 * on the main thread.
 */
public class SolteBexFactory {

	private static final String TAG = SolteBexFactory.class.getSimpleName();

	/**
	 * Holds Settings.Secure.ANDROID_ID as read by initialize and is sent as the ADVERTISING_ID
	 * header of the dispatcher request; it stays null until initialize runs.
	 */
	public static String _advertisingId;

	private Context _context;
	/**
	 * Bound to the main looper, so every adapter callback reaches the app's listeners on the main
	 * thread, whichever thread the adapter reports from.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());
	private String _placementId;
	private MNGBannerListener _bannerListener;
	private MNGInterstitialListener _interstitialListener;
	private MNGNativeListener _nativeListener;
	/**
	 * Set by requestSimpleAdBanner: banners are handed over as they are, never in a refreshing
	 * container.
	 */
	private boolean _simpleAdBanner = false;

	private SolteBexType _adsType;
	private MNGFrame _frame;
	private MNGPreference _preference;
	/**
	 * Reset by each request and then taken from the placement's "refreshRate"; a positive value
	 * makes bannerDidLoad wrap the banner in an MNGContainerView.
	 */
	private int _refreshRate = MNGConstants.REFRESH_RATE_NOT_SET;
	/**
	 * Networks not yet tried for the current request; nextNetwork consumes them from the head, and
	 * releaseMemory empties the list.
	 */
	private List<JSONObject> _networks = new ArrayList<JSONObject>();
	/**
	 * The only adapter whose callbacks count; AdapterListener compares its owner to this field by
	 * identity.
	 */
	private SolteBexAdapter _adapter;
	/**
	 * Set on the main thread when the current adapter reports a load and cleared by
	 * releaseAdapter; isInterstitialReady and displayInterstitial answer false while it is false.
	 */
	private boolean _loaded = false;

	/**
	 * Keeps the device id and, off the main thread, fetches the app's dispatcher unless a kept one
	 * has not expired yet.
	 */
	public static void initialize(final Context context, final String appId) {
		// Read on the caller's thread, so the id is set before the background thread sends it as a
		// header.
		_advertisingId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		new Thread(new Runnable() {
			@Override
			public void run() {
				MNGSharedPreferences preferences = new MNGSharedPreferences(context);
				// A fetch is skipped only when a dispatcher is kept and its expiry date still lies
				// ahead; a missing or unparsable date counts as expired and forces a refetch.
				if (preferences.getDispatcher() != null && !isExpired(preferences.getExpiresDate())) {
					MNGDebugLog.d(TAG, "kept dispatcher is still valid");
					return;
				}
				try {
					HashMap<String, String> header = new HashMap<String, String>();
					header.put(MNGConstants.WebService.ADVERTISING_ID, _advertisingId);
					MNGWebClient.ResponseObject response = MNGWebClient.executeHttpGet(
							MNGConstants.WebService.initUrl(appId), header);
					// Only a 200 response replaces the kept dispatcher and expiry; on any other
					// code or exception, whatever was kept before stays in use by request.
					if (response.getResponseCode() == HttpStatus.SC_OK) {
						preferences.setDispatcher(response.getResponseBody());
						preferences.setExpiresDate(response.getExpires());
					} else {
						MNGDebugLog.e(TAG, "dispatcher not fetched: " + response.getResponseCode());
					}
				} catch (Exception e) {
					MNGDebugLog.e(TAG, "dispatcher not fetched: " + e.toString());
				}
			}
		}).start();
	}

	/**
	 * Parses with MNGConstants.DATE_FORMAT_KEY in Locale.US. A date equal to now counts as expired
	 * because it is not after now, and any parse failure, including a null date, returns true.
	 */
	private static boolean isExpired(String expiresDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(MNGConstants.DATE_FORMAT_KEY, Locale.US);
			return !format.parse(expiresDate).after(new Date());
		} catch (Exception e) {
			return true;
		}
	}

	public SolteBexFactory(Context context) {
		_context = context;
	}

	public void setPlacementId(String placementId) {
		_placementId = placementId;
	}

	public void setBannerListener(MNGBannerListener bannerListener) {
		_bannerListener = bannerListener;
	}

	public void setInterstitialListener(MNGInterstitialListener interstitialListener) {
		_interstitialListener = interstitialListener;
	}

	public void setNativeListener(MNGNativeListener nativeListener) {
		_nativeListener = nativeListener;
	}

	/**
	 * Nothing shown clears this flag, so it holds for every later banner request made by this
	 * factory.
	 */
	public void requestSimpleAdBanner() {
		_simpleAdBanner = true;
	}

	public void createBanner(MNGFrame frame) {
		createBanner(frame, null);
	}

	public void createBanner(MNGFrame frame, MNGPreference preference) {
		request(SolteBexType.SolteBexTypeBanner, frame, preference);
	}

	public void createInterstitial(MNGPreference preference) {
		request(SolteBexType.SolteBexTypeInterstitial, null, preference);
	}

	public void createNative(MNGPreference preference) {
		request(SolteBexType.SolteBexTypeNative, null, preference);
	}

	public boolean isInterstitialReady() {
		return _loaded && _adapter != null && _adapter.isInterstitialReady();
	}

	public boolean displayInterstitial() {
		return _loaded && _adapter != null && _adapter.displayInterstitial();
	}

	/**
	 * Also run at the start of each request, so a new request abandons the old adapter; callbacks
	 * from that adapter that are still queued fail the identity check and are dropped.
	 */
	public void releaseMemory() {
		releaseAdapter();
		_networks.clear();
	}

	private void releaseAdapter() {
		if (_adapter != null) {
			_adapter.releaseMemory();
			_adapter = null;
		}
		_loaded = false;
	}

	/**
	 * Reads the placement's networks from the kept dispatcher, by ascending priority, and tries the
	 * first. No dispatcher, or a placement it lacks, fails at once.
	 */
	private void request(SolteBexType adsType, MNGFrame frame, MNGPreference preference) {
		// Clears the previous adapter and any leftover networks before the new type, frame and
		// preference are stored.
		releaseMemory();
		_adsType = adsType;
		_frame = frame;
		_preference = preference;
		_refreshRate = MNGConstants.REFRESH_RATE_NOT_SET;
		String dispatcher = new MNGSharedPreferences(_context).getDispatcher();
		// _adsType is already set at this point, so fail tells the listener that matches this
		// request.
		if (dispatcher == null) {
			fail(new Exception("no dispatcher: initialize first"));
			return;
		}
		try {
			// A missing "placements" object, an unknown placement id or a missing "adapters" array
			// throws JSONException and ends in fail, with no network tried.
			JSONObject placement = new JSONObject(dispatcher).getJSONObject("placements")
					.getJSONObject(_placementId);
			_refreshRate = placement.optInt("refreshRate", MNGConstants.REFRESH_RATE_NOT_SET);
			JSONArray adapters = placement.getJSONArray("adapters");
			for (int i = MNGConstants.COLLECTION_START; i < adapters.length(); i++) {
				_networks.add(adapters.getJSONObject(i));
			}
		} catch (JSONException e) {
			fail(new Exception("no network for placement " + _placementId));
			return;
		}
		// Sorts ascending, with a missing priority read as PRIORITY_START; for priorities 3, 1, 2
		// the networks are tried in the order 1, 2, 3. Collections.sort is stable, so equal
		// priorities keep their dispatcher order.
		Collections.sort(_networks, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject first, JSONObject second) {
				return first.optInt("priority", MNGConstants.PRIORITY_START)
						- second.optInt("priority", MNGConstants.PRIORITY_START);
			}
		});
		nextNetwork();
	}

	/**
	 * Creates the next network's adapter and asks it for the ad; an adapter that cannot be made or
	 * refuses the request is released and the next one tried.
	 */
	private void nextNetwork() {
		// Releasing first means the adapter that just failed no longer matches _adapter, so any
		// later callback from it is ignored.
		releaseAdapter();
		while (!_networks.isEmpty()) {
			// Removing the head means each network is tried at most once per request.
			JSONObject network = _networks.remove(0);
			SolteBexAdapter adapter = createAdapter(network);
			if (adapter == null) {
				continue;
			}
			// One listener per adapter, so the owner identity tells callbacks from the current
			// adapter apart from stale ones.
			AdapterListener listener = new AdapterListener(adapter);
			// The type and the three listener fields are set before any create call, because an
			// adapter may report back from inside that call.
			adapter._adsType = _adsType;
			adapter._bannerListener = listener;
			adapter._interstitialListener = listener;
			adapter._nativeListener = listener;
			// Made current before the create call, so a callback posted during it passes the check
			// in AdapterListener.post.
			_adapter = adapter;
			boolean started;
			switch (_adsType) {
			case SolteBexTypeBanner:
				started = adapter.createBanner(_frame, _preference);
				break;
			case SolteBexTypeInterstitial:
				started = adapter.createInterstitial(_preference, true);
				break;
			default:
				started = adapter.createNative(_preference);
				break;
			}
			// True means the adapter accepted the request; the outcome arrives later through the
			// listener, and false falls through to release the adapter and try the next network.
			if (started) {
				return;
			}
			releaseAdapter();
		}
		// Reached when every network has been consumed or refused, including when the placement
		// lists none.
		fail(new Exception("no ad for placement " + _placementId));
	}

	/**
	 * Copies the network's "parameters" object into a string map. It then loads the class named by
	 * "className", which must be a SolteBexAdapter with a public (HashMap, Context) constructor.
	 * Any failure, such as a missing class, is logged and yields null, so nextNetwork skips that
	 * network.
	 */
	private SolteBexAdapter createAdapter(JSONObject network) {
		try {
			HashMap<String, String> parameters = new HashMap<String, String>();
			JSONObject jsonParameters = network.optJSONObject("parameters");
			if (jsonParameters != null) {
				Iterator<String> keys = jsonParameters.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					parameters.put(key, jsonParameters.getString(key));
				}
			}
			return (SolteBexAdapter) Class.forName(network.getString("className"))
					.getConstructor(HashMap.class, Context.class).newInstance(parameters, _context);
		} catch (Exception e) {
			MNGDebugLog.e(TAG, "adapter not created: " + e.toString());
			return null;
		}
	}

	/**
	 * Picks the listener from _adsType and calls nothing if that listener is unset. From request
	 * it runs on the caller's thread; from nextNetwork, after a failure, it runs on the main
	 * thread.
	 */
	private void fail(Exception exception) {
		MNGDebugLog.e(TAG, exception.toString());
		switch (_adsType) {
		case SolteBexTypeBanner:
			if (_bannerListener != null) {
				_bannerListener.bannerDidFail(exception);
			}
			break;
		case SolteBexTypeInterstitial:
			if (_interstitialListener != null) {
				_interstitialListener.interstitialDidFail(exception);
			}
			break;
		default:
			if (_nativeListener != null) {
				_nativeListener.nativeObjectDidFail(exception);
			}
			break;
		}
	}

	/**
	 * Hears one adapter from its own threads and hands each call on to the main thread, where it
	 * counts only while that adapter is still the factory's current one.
	 */
	private class AdapterListener implements MNGBannerListener, MNGInterstitialListener, MNGNativeListener {

		/**
		 * Compared by identity with _adapter when each posted callback runs.
		 */
		private SolteBexAdapter _owner;

		AdapterListener(SolteBexAdapter owner) {
			_owner = owner;
		}

		/**
		 * The currency check happens when the Runnable runs on the main thread, not when it is
		 * posted, so a callback queued before its adapter was replaced is dropped.
		 */
		private void post(final Runnable runnable) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					if (_owner == _adapter) {
						runnable.run();
					}
				}
			});
		}

		/**
		 * The log line is written at once on the adapter's thread, but nextNetwork runs only if
		 * this adapter is still current. A second failure from the same adapter therefore cannot
		 * skip a network, since nextNetwork has already replaced or cleared _adapter.
		 */
		private void failed(Exception exception) {
			MNGDebugLog.e(TAG, _owner.getClass().getSimpleName() + " failed: " + exception);
			post(new Runnable() {
				@Override
				public void run() {
					nextNetwork();
				}
			});
		}

		@Override
		public void bannerDidLoad(final View banner) {
			post(new Runnable() {
				@Override
				public void run() {
					_loaded = true;
					View view = banner;
					// For example, with refreshRate 30 and no simple banner requested, the app
					// receives a container that holds the banner; with a rate of zero or less, it
					// receives the banner itself.
					if (!_simpleAdBanner && _refreshRate > 0) {
						MNGContainerView container = new MNGContainerView(_context, _frame, _preference,
								_placementId, _refreshRate);
						container.addView(banner);
						view = container;
					}
					if (_bannerListener != null) {
						_bannerListener.bannerDidLoad(view);
					}
				}
			});
		}

		@Override
		public void bannerDidFail(Exception exception) {
			failed(exception);
		}

		@Override
		public void interstitialDidLoad() {
			post(new Runnable() {
				@Override
				public void run() {
					_loaded = true;
					if (_interstitialListener != null) {
						_interstitialListener.interstitialDidLoad();
					}
				}
			});
		}

		@Override
		public void interstitialDidFail(Exception exception) {
			failed(exception);
		}

		/**
		 * Leaves _loaded unchanged, so readiness after the interstitial closes depends on the
		 * adapter's own isInterstitialReady.
		 */
		@Override
		public void interstitialDisappear() {
			post(new Runnable() {
				@Override
				public void run() {
					if (_interstitialListener != null) {
						_interstitialListener.interstitialDisappear();
					}
				}
			});
		}

		@Override
		public void nativeObjectDidLoad(final MNGNativeObject nativeObject) {
			post(new Runnable() {
				@Override
				public void run() {
					_loaded = true;
					if (_nativeListener != null) {
						_nativeListener.nativeObjectDidLoad(nativeObject);
					}
				}
			});
		}

		@Override
		public void nativeObjectDidFail(Exception exception) {
			failed(exception);
		}
	}
}
