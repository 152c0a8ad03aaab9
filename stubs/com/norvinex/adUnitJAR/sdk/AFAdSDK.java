// Stand-in for the Norvinex ad SDK core: keeps its state and shows placeholder ads, no network.
package com.norvinex.adUnitJAR.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norvinex.adUnitJAR.exceptions.AFAdAlreadyDisplayedException;

import java.util.ArrayList;
import java.util.List;

public class AFAdSDK {

	public enum AFAdSDKError {
		AFSDKErrorCodeUnknown,
		AFSDKErrorCodeLibraryNotInitialized,
		AFSDKErrorCodeInternalError,
		AFSDKErrorCodeAdvertisingNoAd,
		AFSDKErrorCodeMediationAdPlacementIdNotValid,
		AFSDKErrorCodeMediationNoAds,
		AFSDKErrorCodeMediationRequestFailed,
		AFSDKErrorCodeMediationCustomClassNotFound,
		AFSDKErrorCodeMediationCustomClassNotConformToInterface
	}

	public enum AFAdSDKModalType {
		AFAdSDKModalTypeSushi
	}

	public enum AFAdSDKSashimiFormat {
		AFAdSDKSashimiFormatMinimal,
		AFAdSDKSashimiFormatExtended
	}

	public static class AFAdSize {
		public int width;
		public int height;

		public AFAdSize() {
		}
	}

	public interface AFAdSizeProvider {
		AFAdSize provideSize();
	}

	private final List<AFAdSDKEventsDelegate> m_delegates = new ArrayList<AFAdSDKEventsDelegate>();
	private volatile String m_apiKey;
	private volatile String m_apiSecret;
	/** Set by prepare: true means both initialized and ads loaded. */
	private volatile boolean m_ready;
	private volatile boolean m_modalOnScreen;
	private volatile boolean m_started;
	private volatile Context m_registeredContext;
	private int m_liveSashimiViews;

	public AFAdSDK() {
	}

	public AFAdSDK setAPIKey(String apiKey) {
		m_apiKey = apiKey;
		return this;
	}

	public AFAdSDK setAPISecret(String apiSecret) {
		m_apiSecret = apiSecret;
		return this;
	}

	public void prepare(Context context) {
		m_registeredContext = context;
		String key = m_apiKey;
		String secret = m_apiSecret;
		m_ready = key != null && key.length() > 0 && secret != null && secret.length() > 0;
		if (m_ready) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (AFAdSDKEventsDelegate delegate : delegates()) {
						delegate.onAdsLoaded();
					}
				}
			});
		}
	}

	public boolean isInitialized() {
		return m_ready;
	}

	public boolean areAdsLoaded() {
		return m_ready;
	}

	public void onStart(Context context) {
		m_started = true;
		m_registeredContext = context;
	}

	public void onStop() {
		m_started = false;
	}

	public void unRegisterContext(Context context) {
		if (m_registeredContext == context) {
			m_registeredContext = null;
		}
	}

	public void setEventsDelegate(AFAdSDKEventsDelegate delegate) {
		synchronized (m_delegates) {
			m_delegates.clear();
			if (delegate != null) {
				m_delegates.add(delegate);
			}
		}
	}

	public void addEventsDelegate(AFAdSDKEventsDelegate delegate) {
		synchronized (m_delegates) {
			if (delegate != null && !m_delegates.contains(delegate)) {
				m_delegates.add(delegate);
			}
		}
	}

	public int numberOfSashimiAdsAvailableForFormat(AFAdSDKSashimiFormat format) {
		return m_ready ? 1 : 0;
	}

	public AFAdSDKSashimiView sashimiViewForFormat(AFAdSDKSashimiFormat format, AFAdSizeProvider sizeProvider,
			Context context) {
		AFAdSDKSashimiView view = new AFAdSDKSashimiView(context, sizeProvider);
		synchronized (this) {
			m_liveSashimiViews++;
		}
		return view;
	}

	public void releaseSashimiView(AFAdSDKSashimiView view) {
		synchronized (this) {
			if (view != null && m_liveSashimiViews > 0) {
				m_liveSashimiViews--;
			}
		}
	}

	public boolean isAModalAdOfTypeAvailable(AFAdSDKModalType type) {
		return m_ready && !m_modalOnScreen;
	}

	public boolean isModalAdDisplayingNow() {
		return m_modalOnScreen;
	}

	public void requestModalAd(AFAdSDKModalType type, Context context) throws AFAdAlreadyDisplayedException {
		if (m_modalOnScreen) {
			throw new AFAdAlreadyDisplayedException();
		}
		if (!isAModalAdOfTypeAvailable(type)) {
			return;
		}
		for (AFAdSDKEventsDelegate delegate : delegates()) {
			delegate.onModalAdPreDisplay();
		}
		Dialog dialog = new Dialog(context);
		View placeholder = new View(context);
		placeholder.setBackgroundColor(AFAdSDKSashimiView.PLACEHOLDER_COLOR);
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				for (AFAdSDKEventsDelegate delegate : delegates()) {
					delegate.onModalAdPreDismiss();
				}
				m_modalOnScreen = false;
				for (AFAdSDKEventsDelegate delegate : delegates()) {
					delegate.onModalAdDismissed();
				}
			}
		});
		dialog.show();
		m_modalOnScreen = true;
		for (AFAdSDKEventsDelegate delegate : delegates()) {
			delegate.onModalAdDisplayed();
		}
	}

	public void cancelAllPendingAdRequests(AFAdSDKModalType type) {
		// Nothing is ever pending here: modal ads are shown at once and no request goes out.
	}

	/** A copy of the delegate list, so delegates may change it while being called. */
	private List<AFAdSDKEventsDelegate> delegates() {
		synchronized (m_delegates) {
			return new ArrayList<AFAdSDKEventsDelegate>(m_delegates);
		}
	}
}
