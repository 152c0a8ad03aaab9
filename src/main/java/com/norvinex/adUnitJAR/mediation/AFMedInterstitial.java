/*
 * Mediates one interstitial ad across an ordered list of ad networks, given as JSON or fetched for
 * a placement id. loadAd checks the SDK and inputs, then popNetwork takes the networks in order:
 * it builds each network's adapter class by reflection, registers this object as the adapter's
 * listener, starts a timeout and asks the adapter on the UI thread for an ad. Adapter callbacks
 * count only when they come from the current adapter. A failure or timeout moves on to the next
 * network, and at the end of the list the list restarts from the top once before no ads is
 * reported. A successful load marks the ad ready and presents it at once, while a static list of
 * live instances lets pause and resume stop and restart each instance's timeout and adapter.
 */
package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.view.KeyEvent;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAPIEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.utils.AFNetwork;
import com.norvinex.appbooster.jar.af_Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AFMedInterstitial implements AFMedInterstitialCustomEventListener
{
	private static final String CLASS_TAG = "AFAdSDK.AFMedInterstitial";
	/**
	 * Seconds each network gets to answer; startTimeoutTimer multiplies by 1000, so 30 becomes a
	 * 30000 ms delay.
	 */
	private static final double AFMedInterstitialDefaultTimeout = 30;
	
	/**
	 * Holds every constructed instance until destroy removes it, so the static pause and resume
	 * reach all of them; access is guarded by locking the list itself.
	 */
	private static ArrayList<AFMedInterstitial> m_interstitialsList = new ArrayList<AFMedInterstitial>();
	
	private AFMedInterstitialListener m_listener;
	private Activity m_activity;
	
	private ArrayList<AFMedNetwork> m_networks;
	private AFMedInfo m_information = null;
	/**
	 * Index of the next network popNetwork will take, not the current one: it is incremented right
	 * after the read, so while the first network is loading it is already 1.
	 */
	private int m_currentNetworkIndex = 0;
	/**
	 * Set when the list has been restarted from index 0 after reaching its end; loadAd and a
	 * successful load clear it, so a run of failures restarts the list at most once.
	 */
	private boolean m_wrappedAround = false;
	private AFMedNetwork m_currentNetwork = null;
	/**
	 * The current network's adapter; callbacks are matched against it by identity. It is nulled
	 * when a new network is popped or the shown ad disappears.
	 */
	private AFMedInterstitialCustomEvent m_curAdapter = null;
	/**
	 * Set by didLoadAd, cleared by didFailToLoadAdWithError; presentInterstitial requires it.
	 */
	private boolean m_ready;
	private boolean m_paused;
	/**
	 * True when pause stopped a running timeout, telling resume to start a new one;
	 * stopTimeoutTimer clears it.
	 */
	private boolean m_timeoutPaused;
	
	private String m_placementId;
	
	private double m_timeout = AFMedInterstitialDefaultTimeout;
	private Timer m_timeoutTimer;
	
	private AFAdSDK m_adSdk;
	
	/**
	 * Registering here means every instance receives the static pause and resume until destroy is
	 * called.
	 */
	public AFMedInterstitial(Activity activity, String placementid)
	{
		m_activity = activity;
		m_placementId = placementid;
		
		synchronized(m_interstitialsList)
		{
			m_interstitialsList.add(this);
		}
	}
	
	/**
	 * Each pauseInterstitial call does nothing if that instance is already paused.
	 */
	public static void pause()
	{
		af_Log.d(CLASS_TAG, "pause");
		
		synchronized(m_interstitialsList)
		{
			Iterator<AFMedInterstitial> itrInterstitials = m_interstitialsList.iterator();
			while (itrInterstitials.hasNext())
			{
				AFMedInterstitial curInterstitial = itrInterstitials.next();
				curInterstitial.pauseInterstitial();
			}
		}
	}
	
	public static void resume()
	{
		af_Log.d(CLASS_TAG, "resume");
		
		Iterator<AFMedInterstitial> itrInterstitials = m_interstitialsList.iterator();
		while (itrInterstitials.hasNext())
		{
			AFMedInterstitial curInterstitial = itrInterstitials.next();
			curInterstitial.resumeInterstitial();
		}
	}
	
	/**
	 * Unregisters from pause and resume, cancels any pending timeout and drops the Activity
	 * reference; code that later posts to the UI thread then throws into its own catch.
	 */
	public void destroy()
	{
		af_Log.d(CLASS_TAG, "destroy");
		
		synchronized(m_interstitialsList)
		{
			try 
			{
				if (m_interstitialsList.contains(this))
				{
					m_interstitialsList.remove(this);
				}
			}
			catch (Exception e)
			{
				
			}
		}
		stopTimeoutTimer();
		m_activity = null;
		
	}
	
	/**
	 * Returns false when no adapter is set, leaving the caller to handle the back press itself.
	 */
	public boolean onBackPressed()
	{
		boolean handled = false;
		
		synchronized(this)
		{
			if (m_curAdapter != null)
			{
				handled = m_curAdapter.onBackPressed();
			}
		}
		return handled;
	}
	
	/**
	 * Key events go only to the current adapter; with none they are dropped.
	 */
	public void onKeyDown(int iKeyCode, KeyEvent keyEvent)
	{
		synchronized(this)
		{
			if (m_curAdapter != null)
			{
				m_curAdapter.onKeyDown(iKeyCode, keyEvent);
			}
		}
	}
	
	public void onKeyUp(int iKeyCode, KeyEvent keyEvent)
	{
		synchronized(this)
		{
			if (m_curAdapter != null)
			{
				m_curAdapter.onKeyUp(iKeyCode, keyEvent);
			}
		}
	}
	
	public void setCustomNetworksData(String networksData)
	{
		// Restarts from the first network. With no placement id, loadAd walks this list; with one,
		// a successful fetch in loadAd replaces it.
		m_networks = AFMedNetwork.networksFromJson(networksData);
		m_currentNetworkIndex = 0;
	}
	
	public void setListener(AFMedInterstitialListener listener)
	{
		m_listener = listener;
	}

	public AFMedInfo getInformation() 
	{
		return m_information;
	}

	/**
	 * Handed to adapters through interstitialCustomEventInformation; may be null if never set.
	 */
	public void setInformation(AFMedInfo information) 
	{
		this.m_information = information;
	}

	/**
	 * Input errors are reported to the listener synchronously before returning. With a placement
	 * id the network list is fetched asynchronously, and its callbacks start popNetwork or report
	 * the failure.
	 */
	public void loadAd() 
	{
		synchronized(this)
		{
			// Unknown stands for "no error found"; any other value after the checks rejects the
			// load.
			AFAdSDKError errorCode = AFAdSDKError.AFSDKErrorCodeUnknown;
			
			af_Log.d(CLASS_TAG, "loading ad with ad placement id: "+m_placementId);
			m_adSdk = AFSDKFactory.getAFAdSDK();
			
			if (m_adSdk == null || !m_adSdk.isInitialized())
			{
				errorCode = AFAdSDKError.AFSDKErrorCodeLibraryNotInitialized;
			}
			else if (m_networks == null && (m_placementId == null || m_placementId.length() == 0))
			{
				errorCode = AFAdSDKError.AFSDKErrorCodeMediationAdPlacementIdNotValid;
			}
			
			if (errorCode != AFAdSDKError.AFSDKErrorCodeUnknown)
			{
				if (m_listener != null)
				{
					m_listener.interstitialDidFailToLoadAd(this, errorCode);
				}
				return;
			}
			// Lets this new load restart the list once more.
			m_wrappedAround = false;
			
			// The given list stands for a missing placement id: no request, it starts at its first entry.
			if (m_placementId == null || m_placementId.length() == 0)
			{
				m_currentNetworkIndex = 0;
				popNetwork();
				return;
			}
			
			// fetch network list
			final AFMedInterstitial interstitial = this;
			new AFNetwork.ApiCallTask(new AFAdSDKPrivateAPIEvents ()
			{
				@Override
				public void onAPISuccess(String result)
				{
					try
					{
						JSONArray networks;
						// hack for empty parameters list
						result = result.replace("\"parameters\":[]", "\"parameters\":{}");
						JSONObject jsonObj = new JSONObject(result);
						// getJSONArray throws when "networks" is missing or not an array, so that
						// case reaches the catch below with MediationNoAds.
						networks = jsonObj.getJSONArray("networks");
						
						if (networks != null)
						{
							af_Log.d(CLASS_TAG, "networks list received for interstitials placement");
							
							m_networks = AFMedNetwork.networksFromJsonArray(networks);
							m_currentNetworkIndex = 0;
							popNetwork();
						}
						else
						{
							af_Log.e(CLASS_TAG, "Error, no network list for interstitials placement");
							if (m_listener != null)
							{
								m_listener.interstitialDidFailToLoadAd(interstitial, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
							}
						}
					}
					catch (Exception e)
					{
						af_Log.e(CLASS_TAG, "Exception parsing network list for interstitials placement: "+e.toString());
						if (m_listener != null)
						{
							m_listener.interstitialDidFailToLoadAd(interstitial, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
						}
					}
					
				}
				@Override
				public void onAPIFailure()
				{
					af_Log.e(CLASS_TAG, "Error getting the network list for interstitials placement");
					if (m_listener != null)
					{
						// A failed request gets its own code, MediationRequestFailed, unlike a bad
						// response, which reports MediationNoAds.
						m_listener.interstitialDidFailToLoadAd(interstitial, AFAdSDKError.AFSDKErrorCodeMediationRequestFailed);
					}
				}
			}).execute("adPlacements/"+m_placementId);
		}
	}

	public boolean isReady() 
	{
		return m_ready;
	}
	
	/**
	 * Called from didLoadAd right after the listener hears of the load. The adapter's
	 * presentInterstitial is posted to the UI thread, and m_curAdapter is checked again there
	 * because it may be cleared before the Runnable runs.
	 */
	private void presentInterstitial()
	{
		synchronized(this)
		{
			try
			{
				if (isReady() && m_curAdapter != null)
				{
					final AFMedInterstitial interstitial = this;
					// After destroy m_activity is null; this call then throws and the catch below
					// only logs.
					m_activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							synchronized(interstitial)
							{
								if (m_curAdapter != null)
								{
									m_curAdapter.presentInterstitial();
								}
							}
						}
					});
				}
				else
				{
					af_Log.d(CLASS_TAG, "interstitial not ready");
				}
			}
			catch (Exception e)
			{
				af_Log.d(CLASS_TAG, "exception in presentInterstitial(): "+e.toString());
				return;
			}
		}
	}
	
	/**
	 * Missing classes and failing constructors are reported to the listener and skipped by a
	 * recursive call, so one load can send several fail callbacks before any network is requested.
	 * Past the end of the list it reports MediationNoAds without restarting; the restart happens
	 * only in the timeout and failure callbacks.
	 */
	private void popNetwork()
	{
		// loads next network in the list
		synchronized(this)
		{
			try
			{
				// Cancels the previous network's timeout so it cannot fire while this network is
				// being set up.
				stopTimeoutTimer();
				
				// reset vars
				m_currentNetwork = null;
				m_curAdapter = null;
				
				// Example: with 3 networks, index 3 means all have been taken.
				if (m_networks == null || m_networks.size() == 0 || m_currentNetworkIndex >= m_networks.size())
				{
					af_Log.d(CLASS_TAG, "popNetwork(): no ad network available");
					if (m_listener != null)
					{
						m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
					}
					return;
				}
				
				m_currentNetwork = m_networks.get(m_currentNetworkIndex);
				
				// Advanced before the adapter is built so the recursive calls below take the next
				// entry.
				m_currentNetworkIndex++;
				
				AFMedInterstitialCustomEvent adapterInstance = null;
				
				String className = m_currentNetwork.getClassName();
				// create network
				if (className != null)
				{
					// A class that is not found leaves no instance: it is reported below and the
					// next network tried.
					Class<?> customAdapterClass = null;
					try
					{
						customAdapterClass = Class.forName(className);
					}
					catch (ClassNotFoundException e) {}
					if (customAdapterClass != null)
					{
						// getConstructor needs a public no-argument constructor; without one it
						// throws NoSuchMethodException, which reaches the outer catch and ends the
						// load with MediationNoAds rather than trying the next network.
						Constructor<?> customAdapterConstructor = customAdapterClass.getConstructor();
						if (customAdapterConstructor != null)
						{
							try 
							{
								// A class that is not an AFMedInterstitialCustomEvent fails this
								// cast with ClassCastException and is reported as not conforming.
								adapterInstance = (AFMedInterstitialCustomEvent)customAdapterConstructor.newInstance();
							}
							catch (Exception e)
							{
								af_Log.d(CLASS_TAG, "exception creating adapter instance: "+e.toString());
								if (m_listener != null)
								{
									m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotConformToInterface);
								}
								popNetwork();
								return;
							}
						}
					}
				}
				
				// Reached when the network's class is not found.
				if (adapterInstance == null)
				{
					if (m_listener != null)
					{
						m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotFound);
					}
					popNetwork();
					return;
				}
				
				af_Log.d(CLASS_TAG, "initialize adapter");
				
				m_curAdapter = adapterInstance;
				// Routes the adapter's callbacks back here, where they are matched against
				// m_curAdapter.
				m_curAdapter.setListener(this);

				// set up timeout timer; if the network doesn't respond in time, we will pop to next network
				startTimeoutTimer();
				
				af_Log.d(CLASS_TAG, "requesting interstitial; (network: "+m_currentNetwork.getName()+", class: "+m_currentNetwork.getClassName());
				final AFMedInterstitial interstitial = this;
				final AFMedInterstitialCustomEvent adapter = m_curAdapter;
				// The timer is already running, so a request that never answers still moves on to
				// the next network. An adapter replaced or dropped before this runs is not requested.
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						synchronized(interstitial)
						{
							if (interstitial == null || adapter != m_curAdapter)
							{
								return;
							}
							if (m_listener != null)
							{
								// The app hears of the network switch just before that network is
								// asked for an ad.
								m_listener.interstitialDidChangeNetwork(interstitial, m_currentNetwork.getName());
							}
							m_curAdapter.requestInterstitialWithCustomParameters(m_activity, m_currentNetwork.getParameters());
						}
					}
				});
			}
			catch (Exception e)
			{
				af_Log.d(CLASS_TAG, "exception in popNetwork(): "+e.toString());
				e.printStackTrace();
				if (m_listener != null)
				{
					m_listener.interstitialDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
				}
				return;
			}
		}
	}

	private void pauseInterstitial()
	{
		synchronized(this)
		{
			if (m_paused == false)
			{
				m_paused = true;
				if (m_timeoutTimer != null)
				{
					af_Log.d(CLASS_TAG, "stop timer");
					stopTimeoutTimer();
					// Must follow stopTimeoutTimer, which resets this flag to false.
					m_timeoutPaused = true;
				}
				if (m_curAdapter != null)
				{
					m_curAdapter.pause();
				}
			}
		}
	}
	
	private void resumeInterstitial()
	{
		synchronized(this)
		{
			if (m_paused)
			{
				m_paused = false;
				if (m_timeoutPaused)
				{
					m_timeoutPaused = false;
					af_Log.d(CLASS_TAG, "restart timer");
					// The new timeout runs the full m_timeout again, not the time that was left
					// when paused.
					startTimeoutTimer();
				}
				if (m_curAdapter != null)
				{
					m_curAdapter.resume();
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	// --- timers
	
	// internal class that reloads an ad if the time expires before network respond (either for network availability response or ad request)
	class TimeoutTimerTask extends TimerTask
	{
		// The timer this task was scheduled on; a task whose timer was stopped or replaced is stale.
		private final Timer m_timer = m_timeoutTimer;
		
		/**
		 * Runs on the Timer's own thread and takes the outer lock, so it cannot interleave with
		 * adapter callbacks. The identity check drops a task that had already started when its
		 * timer was cancelled or replaced.
		 */
		public void run() 
		{
			synchronized(AFMedInterstitial.this)
			{
				if (m_timer != m_timeoutTimer)
				{
					return;
				}
				af_Log.d(CLASS_TAG, "timed out");

				stopTimeoutTimer();
				
				// Example with 2 networks that both time out: the index reaches 2, wraps to 0 with
				// the flag set, both are tried again, then popNetwork finds index 2 past the end
				// and reports MediationNoAds.
				if (m_networks != null && m_currentNetworkIndex >= m_networks.size() && m_wrappedAround == false)
				{
					af_Log.d(CLASS_TAG, "start networks list over");
					m_currentNetworkIndex = 0;
					m_wrappedAround = true;
				}

				popNetwork();
			}
		}
	};

	/**
	 * Each network gets a fresh Timer, since a cancelled Timer cannot schedule again.
	 */
	private void startTimeoutTimer()
	{
		synchronized(this)
		{
			stopTimeoutTimer();
			
			m_timeoutTimer = new Timer();
			// The task is built after m_timeoutTimer is assigned, because its field initializer
			// captures the current timer for the stale check.
			m_timeoutTimer.schedule(new TimeoutTimerTask(), (long)(m_timeout*1000.0));
		}
	}

	/**
	 * With no timer set, this only clears m_timeoutPaused; cancel discards the scheduled task, but
	 * a task already running goes on and relies on its identity check.
	 */
	private void stopTimeoutTimer()
	{
		synchronized(this)
		{
			// Any stop, not only a pause, forgets a paused timeout.
			m_timeoutPaused = false;
			
			if (m_timeoutTimer != null)
			{
				m_timeoutTimer.cancel();
				m_timeoutTimer = null;
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// --- custom event Listener
	
	@Override
	public AFMedInfo interstitialCustomEventInformation(AFMedInterstitialCustomEvent interstitialCustomEvent) 
	{
		return m_information;
	}

	@Override
	public void didLoadAd(AFMedInterstitialCustomEvent interstitialCustomEvent) 
	{
		af_Log.d(CLASS_TAG, "didLoadAd");
		synchronized(this)
		{
			// Only the current adapter's load counts; a late answer from a network that already
			// timed out is ignored.
			if (interstitialCustomEvent == m_curAdapter)
			{
				stopTimeoutTimer();
				af_Log.d(CLASS_TAG, "interstitial loaded (network: "+m_currentNetwork.getName()+", class:"+m_currentNetwork.getClassName());
				// Clearing the flag lets a later run of failures restart the list once more.
				m_wrappedAround = false;
				m_ready = true;
				if (m_listener != null)
				{
					m_listener.interstitialDidLoadAd(this);
				}

				presentInterstitial();
			}
		}
	}

	@Override
	public void didFailToLoadAdWithError(AFMedInterstitialCustomEvent interstitialCustomEvent, AFAdSDKError errorCode) 
	{
		af_Log.d(CLASS_TAG, "didFailToLoadAdWithError");
		
		synchronized(this)
		{
			if (interstitialCustomEvent == m_curAdapter)
			{
				stopTimeoutTimer();
				af_Log.d(CLASS_TAG, "interstitial failed to load with error: "+errorCode+" (network: "+m_currentNetwork.getName()+", class:"+m_currentNetwork.getClassName());
				m_ready = false;
				
				// Same end-of-list restart rule as the timeout task.
				if (m_networks != null && m_currentNetworkIndex >= m_networks.size() && m_wrappedAround == false)
				{
					af_Log.d(CLASS_TAG, "start networks list over");
					m_currentNetworkIndex = 0;
					m_wrappedAround = true;
				}
				
				popNetwork();
			}
		}
	}
	
	@Override
	public void interstitialCustomEventWillAppear(AFMedInterstitialCustomEvent interstitialCustomEvent) 
	{
		af_Log.d(CLASS_TAG, "interstitialCustomEventWillAppear");
		synchronized(this)
		{
			if (interstitialCustomEvent == m_curAdapter)
			{
				if (m_listener != null)
				{
					m_listener.interstitialWillAppear(this);
				}
			}
		}
	}
	
	@Override
	public void interstitialCustomEventDidAppear(AFMedInterstitialCustomEvent interstitialCustomEvent) 
	{
		af_Log.d(CLASS_TAG, "interstitialCustomEventDidAppear");
		synchronized(this)
		{
			if (interstitialCustomEvent == m_curAdapter)
			{
				if (m_listener != null)
				{
					m_listener.interstitialDidAppear(this);
				}
			}
		}
	}
	
	@Override
	public void interstitialCustomEventWillDisappear(AFMedInterstitialCustomEvent interstitialCustomEvent) 
	{
		af_Log.d(CLASS_TAG, "interstitialCustomEventWillDisappear");
		synchronized(this)
		{
			if (interstitialCustomEvent == m_curAdapter)
			{
				if (m_listener != null)
				{
					m_listener.interstitialWillDisappear(this);
				}
			}
		}
	}
	
	@Override
	public void interstitialCustomEventDidDisappear(AFMedInterstitialCustomEvent interstitialCustomEvent) 
	{
		af_Log.d(CLASS_TAG, "interstitialCustomEventDidDisappear");
		synchronized(this)
		{
			if (interstitialCustomEvent == m_curAdapter)
			{
				// drop cur adapter
				m_curAdapter = null;
				
				if (m_listener != null)
				{
					m_listener.interstitialDidDisappear(this);
				}
			}
		}
	}
	
	@Override
	public void interstitialCustomEventDidExpire(AFMedInterstitialCustomEvent interstitialCustomEvent) 
	{
		af_Log.d(CLASS_TAG, "interstitialCustomEventDidExpire");
		synchronized(this)
		{
			if (interstitialCustomEvent == m_curAdapter)
			{
				if (m_listener != null)
				{
					m_listener.interstitialDidExpire(this);
				}
			}
		}
	}
	
	/**
	 * Only logged; AFMedInterstitialListener has no tap callback.
	 */
	@Override
	public void interstitialCustomEventDidReceiveTapEvent(AFMedInterstitialCustomEvent interstitialCustomEvent) {
		af_Log.d(CLASS_TAG, "interstitialCustomEventDidReceiveTapEvent");
	}
	
	/**
	 * Only logged, like taps; the app's listener is not told.
	 */
	@Override
	public void interstitialCustomEventWillLeaveApplication(AFMedInterstitialCustomEvent interstitialCustomEvent) {
		af_Log.d(CLASS_TAG, "interstitialCustomEventWillLeaveApplication");
	}
}
