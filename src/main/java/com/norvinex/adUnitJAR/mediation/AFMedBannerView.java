/*
 * A RelativeLayout that mediates banner ads: it takes an ordered list of ad networks and tries
 * them one at a time. The list is either fetched from the server for a placement id or given as
 * JSON. For each network, popNetwork builds an adapter by reflection, starts the timeout and
 * refresh timers, and asks the adapter for an ad on the UI thread. The adapter answers through the
 * AFMedBannerViewCustomEventListener methods: a load swaps its view into this layout, while a
 * failure or timeout moves on to the next network, restarting the list once. Timer tasks, server
 * callbacks and UI runnables all lock on the view itself, and a static list of live views lets
 * pause() and resume() reach each one until destroy().
 */
package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvinex.adUnitJAR.sdk.AFAdSDK;
import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAPIEvents;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.norvinex.adUnitJAR.utils.AFNetwork;
import com.norvinex.appbooster.jar.af_Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AFMedBannerView extends RelativeLayout implements AFMedBannerViewCustomEventListener
{
	private static final String CLASS_TAG = "AFAdSDK.AFMedBannerView";
	/**
	 * Lower bound in seconds for the refresh interval, applied by setRefreshInterval except in
	 * test mode.
	 */
	private static final double AFMedBannerViewMinRefreshInterval = 30.0;
	/**
	 * Seconds an adapter has to answer before the next network is tried; 30 becomes a 30000 ms
	 * timer.
	 */
	private static final double AFMedBannerViewDefaultTimeout = 30.0;
	/**
	 * Every constructed view until its destroy(); the static pause() and resume() walk it, and it
	 * keeps each view referenced until then.
	 */
	private static ArrayList<AFMedBannerView> m_bannerViewsList = new ArrayList<AFMedBannerView>();
	/**
	 * Static, so it affects every view; set by enableTestMode with no way back to false.
	 */
	private static boolean m_bTestMode = false;
	

	// <<< properties

	private Activity m_activity;
	private String m_placementId;
	private AFAdSDK m_adSdk;
	private AFMedBannerViewListener m_listener;

	private AFMedInfo m_information = null;
	/**
	 * Ordered networks to try; m_currentNetworkIndex is the entry popNetwork takes next, so it
	 * runs one ahead of m_currentNetwork.
	 */
	private ArrayList<AFMedNetwork> m_networks;
	private int m_currentNetworkIndex = 0;
	private AFMedNetwork m_currentNetwork = null;
	/**
	 * True once the list has been restarted from the first entry after running out; only didLoadAd
	 * clears it, so the list is restarted at most once between successful loads.
	 */
	private boolean m_wrappedAround = false;

	/**
	 * The adapter being asked now; the one before it stays alive as m_previousAdapter so its view
	 * keeps showing until a new ad loads.
	 */
	private AFMedBannerViewCustomEvent m_curAdapter = null;
	private AFMedBannerViewCustomEvent m_previousAdapter = null;
	private View m_curHostedAdapterView = null;

	private double m_timeout = AFMedBannerViewDefaultTimeout;
	private Timer m_timeoutTimer;
	/**
	 * Set when pauseBannerView stopped a running timeout, so resume restarts it.
	 */
	private boolean m_timeoutPaused;
	private double m_refreshInterval = AFMedBannerViewMinRefreshInterval;
	private Timer m_refreshTimer;
	private boolean m_bIsRefreshingAutomatically = true;
	/**
	 * Set when pauseBannerView stopped a pending refresh, so resume reloads.
	 */
	private boolean m_refreshPaused;
	private boolean m_paused;

	// >>>

	
	// <<< static methods

	public static void pause()
	{
		af_Log.d(CLASS_TAG, "pause");

		synchronized(AFMedBannerView.m_bannerViewsList)
		{
			for(AFMedBannerView curBannerView : AFMedBannerView.m_bannerViewsList)
			{
				curBannerView.pauseBannerView();
			}
		}
	}
	
	public static void resume()
	{
		af_Log.d(CLASS_TAG, "resume");

		for(AFMedBannerView curBannerView : AFMedBannerView.m_bannerViewsList)
		{
			curBannerView.resumeBannerView();
		}
	}
	
	/**
	 * Only later setRefreshInterval calls are affected; intervals already set stay as they are.
	 */
	public static void enableTestMode()
	{
		m_bTestMode = true;
	}

	// >>>

	
	// <<< property methods
	
	public View getHostedBannerView()
	{
		synchronized(this)
		{
			return m_curHostedAdapterView;
		}
	}
	
	// refresh interval
	
	public double getRefreshInterval()
	{
		return m_refreshInterval;
	}
	
	public void setRefreshInterval(double refreshInterval)
	{
		// Example: 10 becomes 30 outside test mode and stays 10 in test mode. A refresh already
		// scheduled keeps its old delay; the value is used the next time startRefreshTimer runs.
		m_refreshInterval = (refreshInterval < AFMedBannerView.AFMedBannerViewMinRefreshInterval && !m_bTestMode) ? AFMedBannerView.AFMedBannerViewMinRefreshInterval : refreshInterval;
	}

	// refresh automatically

	public boolean isRefreshingAutomatically()
	{
		return m_bIsRefreshingAutomatically;
	}

	public void setRefreshAutomatically(boolean refreshAutomatically)
	{
		if(refreshAutomatically == m_bIsRefreshingAutomatically)
		{
			af_Log.d(CLASS_TAG, "setRefreshAutomatically: no change");
		}
		else
		{
			m_bIsRefreshingAutomatically = refreshAutomatically;
	
			// Enabling schedules a fresh full interval; disabling cancels any pending refresh.
			if(m_bIsRefreshingAutomatically)
			{
				af_Log.d(CLASS_TAG, "setRefreshAutomatically: enable refresh timer");
				startRefreshTimer();
			}
			else
			{
				af_Log.d(CLASS_TAG, "setRefreshAutomatically: disable refresh timer");
				stopRefreshTimer();
			}
		}
	}

	// >>>

	
	// <<< public methods

	public AFMedBannerView(Activity activity, String placementId)
	{
		super(activity);

		m_activity = activity;
		m_placementId = placementId;
		
		// Registration lets the static pause() and resume() reach this view.
		synchronized(AFMedBannerView.m_bannerViewsList)
		{
			AFMedBannerView.m_bannerViewsList.add(this);
		}
	}
	
	public void destroy()
	{
		af_Log.d(CLASS_TAG, "destroy");
		
		synchronized(AFMedBannerView.m_bannerViewsList)
		{
			try
			{
				if(AFMedBannerView.m_bannerViewsList.contains(this))
					AFMedBannerView.m_bannerViewsList.remove(this);
			}
			catch(Exception e) {}
		}
		
		synchronized(this)
		{
			// No refresh, timeout or adapter outlives the view.
			stopTimeoutTimer();
			stopRefreshTimer();
			if(m_curAdapter != null)
				m_curAdapter.destroy();
			if(m_previousAdapter != null)
				m_previousAdapter.destroy();
			m_curAdapter = null;
			m_previousAdapter = null;
			// Clearing the activity makes any later popNetwork return at once.
			m_activity = null;
		}
	}

	public void setCustomNetworksData(String json)
	{
		// Replaces the list and restarts at the first entry. With a list set and no placement id,
		// loadAd walks this list instead of fetching one.
		m_networks = AFMedNetwork.networksFromJson(json);
		m_currentNetworkIndex = 0;
	}

	// delegate

	public void setListener(AFMedBannerViewListener listener)
	{
		m_listener = listener;
	}
	
	// informations

	public AFMedInfo getInformation()
	{
		return m_information;
	}

	public void setInformation(AFMedInfo information)
	{
		m_information = information;
	}
	
	// load ad

	public void loadAd()
	{
		synchronized(this)
		{
			// Unknown serves as the no-error marker for the checks below.
			AFAdSDKError error = AFAdSDKError.AFSDKErrorCodeUnknown;
			af_Log.d(CLASS_TAG, "loading ad with ad placement id: " + m_placementId);
			
			// The SDK is looked up again on every load, refreshes included.
			m_adSdk = AFSDKFactory.getAFAdSDK();

			// A missing placement id is an error only when no custom network list was set.
			if((m_adSdk == null) || !m_adSdk.isInitialized())
				error = AFAdSDKError.AFSDKErrorCodeLibraryNotInitialized;
			else if(m_networks == null && (m_placementId == null || m_placementId.length() == 0))
				error = AFAdSDKError.AFSDKErrorCodeMediationAdPlacementIdNotValid;
	
			if(error != AFAdSDKError.AFSDKErrorCodeUnknown)
			{
				if(m_listener != null)
					m_listener.bannerViewDidFailToLoadAd(this, error);
			}
			else if(m_placementId == null || m_placementId.length() == 0)
			{
				// The given list stands for the placement: no request, it starts at its first entry.
				m_currentNetworkIndex = 0;
				popNetwork();
			}
			else
			{
				final AFMedBannerView view = this;
				AFNetwork.ApiCallTask task = new AFNetwork.ApiCallTask(new AFAdSDKPrivateAPIEvents()
				{
					public void onAPISuccess(String data)
					{
						try
						{
							// turn an empty "parameters" array into an empty JSON object

							data = data.replace("\"parameters\":[],", "\"parameters\":{},");
							
							// The rewrite above matches only that exact text, comma included.
							JSONObject jsonObject = new JSONObject(data);
							// getJSONArray throws when "networks" is absent or not an array, so
							// that case ends in the catch below and reports NoAds.
							JSONArray networks = jsonObject.getJSONArray("networks");

							if(networks == null)
							{
								af_Log.e(CLASS_TAG, "Error, no network list for banners placement");
								
								if(m_listener != null)
									m_listener.bannerViewDidFailToLoadAd(view, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
							}
							else
							{
								// -1 means no value; getInt throws when the key is missing,
								// leaving it at -1.
								int nRefreshInterval = -1;
								af_Log.d(CLASS_TAG, "networks list received for banners placement");
								
								m_networks = AFMedNetwork.networksFromJsonArray(networks);
								m_currentNetworkIndex = 0;
	
								try
								{
									nRefreshInterval = jsonObject.getInt("refreshInterval");
								}
								catch(Exception e) {}

								// Only positive values are applied, and still clamped: a server
								// value of 15 gives 30 outside test mode. It is set before
								// popNetwork so the refresh timer started there uses it.
								if(nRefreshInterval > 0)
								{
									Log.d(CLASS_TAG, "received refresh rate: " + nRefreshInterval);
									setRefreshInterval(nRefreshInterval);
								}

								popNetwork();
							}
						}
						catch(Exception e)
						{
							af_Log.e(CLASS_TAG, "Exception parsing network list for banners placement: " + e.toString());
							
							if(m_listener != null)
								m_listener.bannerViewDidFailToLoadAd(view, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
						}
					}

					public void onAPIFailure()
					{
						af_Log.e(CLASS_TAG, "Error getting the network list for banners placement");
						
						if(m_listener != null)
							m_listener.bannerViewDidFailToLoadAd(view, AFAdSDKError.AFSDKErrorCodeMediationRequestFailed);
					}
				});

				task.execute("adPlacements/" + m_placementId);
			}
		}
	}

	// >>>

	// <<< network management

	// request an ad from the next network in the list whose adapter class can be instantiated.
	// if instantiation fails, report the error to the listener and try the next in the list.
	// if no network is left, report bannerViewDidFailToLoadAd to the listener.

	private void popNetwork()
	{
		synchronized(this)
		{
			// A destroyed view loads nothing more, for example when its fetch or a refresh ends
			// after destroy().
			if(m_activity == null)
				return;
			try
			{
				// The previous network's timeout must not fire against the new one.
				stopTimeoutTimer();
				m_currentNetwork = null;

				// Adapters rotate: the one two steps back is destroyed, and the current one
				// becomes previous, keeping its view on screen until didLoadAd replaces it.
				if(m_previousAdapter != null)
				{
					m_previousAdapter.destroy();
					m_previousAdapter = null;
				}

				m_previousAdapter = m_curAdapter;
				m_curAdapter = null;

				// The timeout and failure handlers reset the index to 0 before calling here when a
				// restart is still allowed.
				if((m_networks == null) || (m_networks.size() == 0) || m_currentNetworkIndex >= m_networks.size())
				{
					af_Log.d(CLASS_TAG, "popNetwork(): no ad network available");
					
					if(m_listener != null)
						m_listener.bannerViewDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
				}
				else
				{
					AFMedBannerViewCustomEvent adapterInstance = null;
	
					m_currentNetwork = m_networks.get(m_currentNetworkIndex);
					// The index advances before the adapter is built, so a network whose class
					// fails is skipped by the recursive call; each call uses up one entry, so
					// recursion depth is at most the list length.
					m_currentNetworkIndex++;
		
					String className = m_currentNetwork.getClassName();
	
					// A null class name leaves no instance and is reported as CustomClassNotFound
					// below.
					if(className != null)
					{
						// A class that is not found leaves no instance: it is reported below and the
						// next network tried. getConstructor throws when the public no-argument
						// constructor is missing; that reaches the outer catch, which reports NoAds.
						Class<?> adapterClass = null;
						try
						{
							adapterClass = Class.forName(className);
						}
						catch(ClassNotFoundException e) {}
			
						if(adapterClass != null)
						{
							Constructor<?> ctor = adapterClass.getConstructor();
			
							if(ctor != null)
							{
								try
								{
									// A class that does not implement AFMedBannerViewCustomEvent
									// fails this cast and lands in the catch, as a throwing
									// constructor does.
									adapterInstance = (AFMedBannerViewCustomEvent)ctor.newInstance();
								}
								catch(Exception e)
								{
									af_Log.d(CLASS_TAG, "exception creating adapter instance: " + e.toString());

									if(m_listener != null)
										m_listener.bannerViewDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotConformToInterface);

									// Return straight after the recursive call so this frame does
									// not also run the not-found branch and pop again.
									popNetwork();
									return;
								}
							}
						}
					}
		
					if(adapterInstance == null)
					{
						af_Log.d(CLASS_TAG, "adapter implementation not found for " + className);
						
						if(m_listener != null)
							m_listener.bannerViewDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotFound);
						
						popNetwork();
					}
					else
					{
						af_Log.d(CLASS_TAG, "initialize adapter");
						m_curAdapter = adapterInstance;
						m_curAdapter.setListener(this);

						// The timeout starts before the request is posted, so an adapter that
						// never answers is replaced after m_timeout seconds.
						startTimeoutTimer();
	
						// Every network attempt reschedules the full refresh interval.
						if(m_bIsRefreshingAutomatically)
							startRefreshTimer();
	
						af_Log.d(CLASS_TAG, "requesting banner ad; (network: " + m_currentNetwork.getName() + ", class: " + m_currentNetwork.getClassName() + ")");
		
						final AFMedBannerView view = this;
						final AFMedBannerViewCustomEvent adapter = m_curAdapter;
						// Adapters are asked for ads on the UI thread, and the listener hears
						// about the network change first. An adapter replaced or dropped before
						// this runs is not requested.
						m_activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								synchronized(view)
								{
									if(view != null && adapter == m_curAdapter)
									{
										if(m_listener != null)
											m_listener.bannerViewDidChangeNetwork(view, m_currentNetwork.getName());
										
										m_curAdapter.requestBannerViewWithSize(m_activity, m_currentNetwork.getParameters());
									}
								}
							}
						});
					}
				}
			}
			catch(Exception e)
			{
				// Failures caught here, a missing public no-argument constructor among them, stop
				// the walk with NoAds instead of trying the next network.
				af_Log.d(CLASS_TAG, "exception in popNetwork(): " + e.toString());
				e.printStackTrace();

				if(m_listener != null)
					m_listener.bannerViewDidFailToLoadAd(this, AFAdSDKError.AFSDKErrorCodeMediationNoAds);
			}
		}
	}
	
	// >>>

	
	// <<< pause/resume

	private void pauseBannerView()
	{
		synchronized(this)
		{
			// Repeated pauses are ignored until a resume.
			if(!m_paused)
			{
				m_paused = true;
	
				// Flags are set only for timers that were running, so resume restarts just those.
				if(m_refreshTimer != null)
				{
					af_Log.d(CLASS_TAG, "stop refresh timer");
					stopRefreshTimer();
					m_refreshPaused = true;
				}
				
				if(m_timeoutTimer != null)
				{
					af_Log.d(CLASS_TAG, "stop timeout timer");
					stopTimeoutTimer();
					// Must come after stopTimeoutTimer, which clears this flag.
					m_timeoutPaused = true;
				}
				
				if(m_curAdapter != null)
					m_curAdapter.pause();
			}
		}
	}

	private void resumeBannerView()
	{
		synchronized(this)
		{
			if(m_paused)
			{
				m_paused = false;

				// The timeout restarts with its full duration, not the time that was left.
				if(m_timeoutPaused)
				{
					m_timeoutPaused = false;
					af_Log.d(CLASS_TAG, "restart timer");
					startTimeoutTimer();
				}
	
				if(m_curAdapter != null)
					m_curAdapter.resume();
	
				// A paused refresh is not rescheduled: it reloads at once, provided automatic
				// refresh is still on.
				if(m_refreshPaused)
				{
					m_refreshPaused = false;

					if(m_bIsRefreshingAutomatically)
					{
						af_Log.d(CLASS_TAG, "resumeBannerView: refresh banner");
						refreshBanner();
					}
				}
			}
		}
	}

	// >>>

	// <<< timeout/refresh timers

	private void startTimeoutTimer()
	{
		synchronized(this)
		{
			// Cancelling first keeps at most one timeout pending.
			stopTimeoutTimer();
	
			m_timeoutTimer = new Timer();
			// The task is built after the assignment above because it captures m_timeoutTimer when
			// constructed; 30 seconds gives 30000 ms.
			m_timeoutTimer.schedule(new TimeoutTimerTask(), (long)(m_timeout * 1000));
		}
	}

	private void stopTimeoutTimer()
	{
		synchronized(this)
		{
			// Clearing the flag means a stopped timeout is not restarted by resume;
			// pauseBannerView sets it again after calling this.
			m_timeoutPaused = false;
	
			if(m_timeoutTimer != null)
			{
				m_timeoutTimer.cancel();
				m_timeoutTimer = null;
			}
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it takes the view's lock before touching any state.
	 */
	class TimeoutTimerTask extends TimerTask
	{
		// The timer this task was scheduled on; a task whose timer was stopped or replaced is stale.
		private final Timer m_timer = m_timeoutTimer;

		public void run()
		{
			synchronized(AFMedBannerView.this)
			{
				// A task already running or waiting for the lock when its timer was cancelled
				// stops here.
				if(m_timer != m_timeoutTimer)
					return;

				af_Log.d(CLASS_TAG, "timed out");
				
				stopTimeoutTimer();

				// Example with three networks: after the third times out the index is 3, so the
				// list restarts at 0 once; if all three fail again, popNetwork finds no entry and
				// reports NoAds.
				if(m_networks != null && m_currentNetworkIndex >= m_networks.size() && !m_wrappedAround)
				{
					af_Log.d(CLASS_TAG, "start networks list over");
					m_currentNetworkIndex = 0;
					m_wrappedAround = true;
				}
				
				popNetwork();
			}
		}
	}

	private void startRefreshTimer()
	{
		synchronized(this)
		{
			// Each call restarts the full interval, and only one refresh is pending at a time.
			stopRefreshTimer();
	
			af_Log.d(CLASS_TAG, "schedule refresh timer for " + m_refreshInterval + " seconds");
			
			m_refreshTimer = new Timer();
			m_refreshTimer.schedule(new RefreshTimerTask(), (long)(m_refreshInterval * 1000));
		}
	}

	private void stopRefreshTimer()
	{
		synchronized(this)
		{
			if(m_refreshTimer != null)
			{
				m_refreshTimer.cancel();
				m_refreshTimer = null;
			}
		}
	}

	class RefreshTimerTask extends TimerTask
	{
		/**
		 * Fires once, on the timer's thread; refreshBanner takes the lock, and popNetwork
		 * schedules the next refresh.
		 */
		public void run()
		{
			af_Log.d(CLASS_TAG, "refresh timer fired");
			refreshBanner();
		}
	}

	// >>>

	private void refreshBanner()
	{
		synchronized(this)
		{
			// The pending refresh is cancelled before reloading; popNetwork schedules a new one
			// while automatic refresh is on.
			stopRefreshTimer();			
			af_Log.d(CLASS_TAG, "refresh banner");
			// With a placement id, a refresh fetches the network list from the server again rather
			// than reusing the current one.
			loadAd();
		}
	}

	
	// <<< AFMedBannerViewCustomEventListener delegate
	
	public AFMedInfo bannerViewCustomEventInformation(AFMedBannerViewCustomEvent instance)
	{
		// Adapters read targeting details here; this is the object the app set, or null if none
		// was set.
		return m_information;
	}

	public boolean bannerViewIsRefreshingAutomatically()
	{
		return m_bIsRefreshingAutomatically;
	}

	public void didLoadAd(AFMedBannerViewCustomEvent instance, final View adView)
	{
		af_Log.d(CLASS_TAG, "didLoadAd");
		
		synchronized(this)
		{
			// Callbacks from an adapter that is no longer current are dropped.
			if(instance == m_curAdapter)
			{
				stopTimeoutTimer();			
				// A success allows one more restart of the list on later failures.
				m_wrappedAround = false;
	
				af_Log.d(CLASS_TAG, "banner ad loaded (network: " + m_currentNetwork.getName() + ", class:" + m_currentNetwork.getClassName() + ")");
	
				final AFMedBannerView view = this;
				// View changes happen on the UI thread, which takes the lock again.
				m_activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						synchronized(view)
						{
							// The old ad view is removed and the previous adapter destroyed before
							// the new view is added full width, wrap height, at the top and
							// centered.
							if(m_curHostedAdapterView != null)
							{
								try
								{
									removeView(m_curHostedAdapterView);
								}
								catch(Exception e)
								{
									af_Log.d(CLASS_TAG, "exception removing hosted view: " + e.toString());
								}

								m_curHostedAdapterView = null;
							}
							
							if(m_previousAdapter != null)
							{
								m_previousAdapter.destroy();
								m_previousAdapter = null;
							}
							
							try
							{
								LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
								params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	
								m_curHostedAdapterView = adView;
								addView(adView, params);
								invalidate();
								
								if(m_listener != null)
									m_listener.bannerViewDidLoadAd(view);
							}
							catch(Exception e)
							{
								af_Log.d(CLASS_TAG, "exception adding hosted view: " + e.toString());
								e.printStackTrace();
								
								// If adding fails the listener gets InternalError, and no other
								// network is tried.
								if(m_listener != null)
									m_listener.bannerViewDidFailToLoadAd(view, AFAdSDKError.AFSDKErrorCodeInternalError);
							}
						}
					}
				});
			}
		}
	}

	public void didFailToLoadAdWithError(AFMedBannerViewCustomEvent instance, AFAdSDKError error)
	{
		af_Log.d(CLASS_TAG, "didFailToLoadAdWithError");
	
		synchronized(this)
		{
			// Same stale-callback rule as didLoadAd, and the same one-time restart of the list as
			// the timeout task.
			if(instance == m_curAdapter)
			{
				stopTimeoutTimer();
	
				af_Log.d(CLASS_TAG, "banner ad failed to load with error: " + error + " (network: " + m_currentNetwork.getName() + ", class:" + m_currentNetwork.getClassName() + ")");
	
				if(m_networks != null && m_currentNetworkIndex >= m_networks.size() && !m_wrappedAround)
				{
					af_Log.d(CLASS_TAG, "start networks list over");
					m_currentNetworkIndex = 0;
					m_wrappedAround = true;
				}
				
				popNetwork();
			}
		}
	}

	public void bannerViewCustomEventBeginOverlayPresentation(AFMedBannerViewCustomEvent instance)
	{
		af_Log.d(CLASS_TAG, "bannerViewCustomEventBeginOverlayPresentation");
	
		synchronized(this)
		{
			if(instance == m_curAdapter)
			{
				if(m_listener != null)
					m_listener.bannerViewBeginOverlayPresentation(this);
			
				// No refresh runs while the adapter's overlay is open.
				if(m_bIsRefreshingAutomatically)
				{
					af_Log.d(CLASS_TAG, "begin overlay: stop refresh timer");
					stopRefreshTimer();
				}
			}
		}
	}

	public void bannerViewCustomEventEndOverlayPresentation(AFMedBannerViewCustomEvent instance)
	{
		af_Log.d(CLASS_TAG, "bannerViewCustomEventEndOverlayPresentation");
	
		synchronized(this)
		{
			if(instance == m_curAdapter)
			{
				if(m_listener != null)
					m_listener.bannerViewEndOverlayPresentation(this);
				
				// Closing the overlay reloads at once instead of resuming the old delay.
				if(m_bIsRefreshingAutomatically)
				{
					af_Log.d(CLASS_TAG, "end overlay: refresh banner");
					refreshBanner();
				}
			}
		}
	}

	public void bannerViewCustomEventWillLeaveApplication(AFMedBannerViewCustomEvent instance)
	{
		// Only logged; nothing is forwarded to the listener.
		af_Log.d(CLASS_TAG, "bannerViewCustomEventWillLeaveApplication");
	}

	// >>>
}
