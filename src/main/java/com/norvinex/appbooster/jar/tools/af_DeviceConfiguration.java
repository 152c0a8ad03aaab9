package com.norvinex.appbooster.jar.tools;

import static com.norvinex.appbooster.jar.af_Config.APPBOOSTER_VERSION;
import static com.norvinex.appbooster.jar.af_Config.DEFAULT_ENCODING;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.af_NotificationsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class af_DeviceConfiguration {

	private af_DeviceConfiguration(){
		throw new UnsupportedOperationException();
	}
	
	/*
	 * Configuration:
	 * 
	 */
	private static final String TAG = "af_DeviceConfiguration ";
	private static final String PREFS_KEY_CONFIG="config";
	
	//  AppBooster Services names
	// JSon root's main entries
	private static final String WS_DEVICE_ID_JSONROOT="deviceid";
	private static final String WS_DEVICE_SDK_TOKEN_JSONROOT="sdktoken";
	public static final String WS_DEVICE_CONFIG_ANDOROID_JSONROOT="config_android";
	public static final String WS_HOST_APP_APPBOOSTER_SDK_VERSION_JSONROOT="sdkversion";
	
	//parameter names for JSon message division
	private static final String WS_DEVICE_LOCALE="locale";
	
	
	// Original/First legacy release
	private static final String WS_SDK_VERSION_OLD="sdkVersion";
	private static final String WS_DEVICE_OS="deviceos";
	private static final String WS_DEVICE_TYPE_OLD="devicetype";
	public static final String WS_HOST_APP_VERSION_OLD="appversion";
	
	public static final String WS_HOST_APP_APPBOOSTER_SDK_VERSION="sdkv";
	public static final String WS_HOST_APP_VERSION="appv";
	private static final String WS_DEVICE_API_LEVEL="api_level";
	private static final String WS_DEVICE_TYPE="type";
	private static final String WS_DEVICE_BRAND="brand";
	private static final String WS_DEVICE_MODEL="model";
	private static final String WS_DEVICE_ISADVERTISERID="is_ad_id";
	private static final String WS_DEVICE_TIMEZONE="tz";
	
	private static final String WS_NETWORK_PROVIDER="netProvider";
	private static final String WS_NETWORK_TYPE="netType";
	private static final String WS_NETWORK_SUBTYPE="netSubtype";
	private static final String WS_NETWORK_ISROAMING="netIsRoam";
	
	private static String sChangedConfig; // contains the last recuperated config
	private static boolean sCheckedForChangesFlag = false; // did we already perform that check
	
	public static String getDeviceConfigIfChanged(Context c) {
		if(!sCheckedForChangesFlag) {
			String deviceConfig = getCurrentConfig(c);
			if(deviceConfig == null) {
				// We couldn't build a correct config: 
				deviceConfig = getLastKnownConfig(c);
			} 
			
			if(hasConfigChanged(c, deviceConfig)) {
				sChangedConfig = deviceConfig;				
			}
			else {
				sChangedConfig = null;
			}
			sCheckedForChangesFlag = true;
		}
		return sChangedConfig;
	}
	
	public static String getLastKnownConfig(Context appContext) {
		String storedDeviceConf=null;
		
		if (appContext!=null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			storedDeviceConf = prefs.getString(PREFS_KEY_CONFIG, null);
		}
		return storedDeviceConf;
	}
	
	/**
	 * Method creating the first json which is used for indentifying the device throuh the device ID
	 * @param appContext Can be Application or Activity context. Needed for getting OS parameters
	 * @return String containing the Json to be sent to the backend
	 */
	public static String createDevicePayloadJSon(Context appContext,String deviceID,String appServerSDKToken){
		JSONObject payloadRootJSon = new JSONObject();
		JSONObject androidConfigJSon = new JSONObject();
		
		try {
			/*payload root contains the deviceID 
			 * and the sdk token (identifier for the application)*/
			payloadRootJSon.put(WS_DEVICE_ID_JSONROOT, deviceID);
			payloadRootJSon.put(WS_DEVICE_SDK_TOKEN_JSONROOT, appServerSDKToken);
			// Add the sdk's jar release in the Json
			payloadRootJSon.put(WS_HOST_APP_APPBOOSTER_SDK_VERSION_JSONROOT,af_utils.getAppBoosterJARVersionAsStr());

			// add the device configuration to the payload Root
			androidConfigJSon.put(WS_DEVICE_CONFIG_ANDOROID_JSONROOT,getCurrentConfigAsJSonObject(appContext));
			
			payloadRootJSon.put("requests", androidConfigJSon);
			
		} catch (JSONException e) {

			af_Log.e(TAG, e.getMessage());
		}
		
		return payloadRootJSon.toString();
	}

	/**
	 * Method getting a Json object containing the current device configuration
	 * @param appContext (context of either the Application or any other Activity will do)
	 * @return JSonObject containing the device config.(null if no config object)
	 */
	
	private static JSONObject getCurrentConfigAsJSonObject(Context appContext)
	{
		JSONObject deviceConfJSon = new JSONObject();
		int thisJarVersion=af_utils.getAppBoosterJARVersionAsInt();

		try{
		
			try {
				deviceConfJSon.put(WS_DEVICE_OS,URLEncoder.encode(Build.VERSION.RELEASE,DEFAULT_ENCODING));
			} catch (UnsupportedEncodingException e) {
			}
			
			deviceConfJSon.put(WS_DEVICE_LOCALE, Locale.getDefault().getLanguage().toLowerCase(Locale.US));					
		
			if (thisJarVersion < 104)
			{
				// Old style payload: send only 4 parameters
				
				try {
					deviceConfJSon.put(WS_DEVICE_OS,URLEncoder.encode(Build.VERSION.RELEASE,DEFAULT_ENCODING));
					deviceConfJSon.put(WS_DEVICE_TYPE_OLD,URLEncoder.encode(Build.MODEL,DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException e) {
					e.getStackTrace();
				}
				
				deviceConfJSon.put(WS_SDK_VERSION_OLD,APPBOOSTER_VERSION);
				
			} else if (thisJarVersion >= 104) {
				// Current style payload
				
				// This parameter was not sent prior to version 104 (JAR version)
				deviceConfJSon.put(WS_HOST_APP_VERSION, ""+ af_utils.getHostAppVersionAsStr(appContext));						
				
				// This parameter was not sent prior to version 104
				deviceConfJSon.put(WS_HOST_APP_APPBOOSTER_SDK_VERSION,APPBOOSTER_VERSION);

				try {
					deviceConfJSon.put(WS_DEVICE_API_LEVEL,URLEncoder.encode(af_utils.getAPILevel() + "", DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException e) {
				}
				
				try {
					deviceConfJSon.put(WS_DEVICE_TYPE,URLEncoder.encode(af_utils.getDeviceType(appContext), DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException e) {
				}

				try {
					deviceConfJSon.put(WS_DEVICE_BRAND,URLEncoder.encode(Build.BRAND, DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException e) {
				}
				
				try {
					deviceConfJSon.put(WS_DEVICE_MODEL,URLEncoder.encode(Build.MODEL, DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException e) {
				}
				
				try {
					deviceConfJSon.put(WS_DEVICE_ISADVERTISERID,URLEncoder.encode(af_NotificationsManager.getIsAdvertiserID()?"1":"0", DEFAULT_ENCODING));
				} catch (UnsupportedEncodingException e) {
				}

				deviceConfJSon.put(WS_DEVICE_TIMEZONE,af_utils.getTimeZoneAsGMTOffset());
								
				deviceConfJSon.put(WS_DEVICE_LOCALE, Locale.getDefault().getLanguage().toLowerCase(Locale.US));
							
				// Network Info
	        	// ------------
	        	af_NetworkInfo netInfo = af_NetworkInfo.getInstance(appContext.getApplicationContext());
								
	        	deviceConfJSon.put(WS_NETWORK_PROVIDER,netInfo.getNetworkProvider());
	        	deviceConfJSon.put(WS_NETWORK_TYPE,netInfo.getNetworkType());
	        	deviceConfJSon.put(WS_NETWORK_SUBTYPE,netInfo.getNetworkSubType());
	        	deviceConfJSon.put(WS_NETWORK_ISROAMING,netInfo.isRoaming()?1:0);
				
			} else {
				throw new RuntimeException("AppBooster jar version is incorrect or absent - Appbooster library release number somehow not found!!");
			}
		} catch (JSONException e) {
			return null;
		}
		return deviceConfJSon;
	}
	
	/**
	 * Method getting a Json object containing the current device configuration
	 * @param c (context of either the Application or any other Activity will do)
	 * @return String containing the device config Json string
	 */
	private static String getCurrentConfig(Context c)
	{
		return getCurrentConfigAsJSonObject(c).toString();
	}
	
	/**
	 * Method telling if the current device config has changed since the last saved config
	 * @param c (context of either the Application or any other Activity will do
	 * @param newDeviceConf (representation of the new config)
	 * @return boolean: true if config changed, else false
	 */
	public static boolean hasConfigChanged(Context c, String keyName, String newDeviceConf)
	{
		// If config cannot be determined, considered unchanged.
		boolean bhasChanged=false;

		//If newDeviceConf is null, the config is unchanged
		if (newDeviceConf!=null){
			SharedPreferences sp;
			sp=PreferenceManager.getDefaultSharedPreferences(c);
			String oldConf= sp.getString(keyName, null);
	

			/*Two cases: 
			 * 1)Old Config found:
			 * 		Compare old and new
			 *2)Old Config not found (no past configurations stored)
			 * 		Conf considered changed
			 */
			if (oldConf != null){
			// config found: compare
				bhasChanged=(newDeviceConf.compareTo(oldConf)!=0);
			}
			else{
			// no config found: considered changed
				bhasChanged=true;
			}
		}
		
		return bhasChanged;
	}
	
	/**
	 * Method telling if the current device config has changed since the last saved config
	 * @param c (context of either the Application or any other Activity will do)
	 * @param newDeviceConf (String representation of the new config)
	 * @return boolean: true if config changed, else false
	 */
	public static boolean hasConfigChanged(Context c, String newDeviceConf)
	{
		return hasConfigChanged(c, PREFS_KEY_CONFIG, newDeviceConf);
	}

	/**
	 * Method saving the config passed as argument
	 * @param c (context of either the Application or any other Activity will do)
	 * @param newDeviceConf (String representation of the new config)
	 * 
	 */
	public static void saveConfig(Context c, String keyName, String newDeviceConf) 
	{
		SharedPreferences sp;
		SharedPreferences.Editor e;
		sp=PreferenceManager.getDefaultSharedPreferences(c);
		e=sp.edit();
		e.putString(keyName, newDeviceConf);
		e.commit();
		sChangedConfig = null; // We've correctly saved the last changed config. We store nothing waiting for the next one.
	}
	

	/**
	 * Method saving the config passed as argument
	 * @param c (context of either the Application or any other Activity will do)
	 * @param newDeviceConf (String representation of the new config)
	 * 
	 */
	public static void saveConfig(Context c, String newDeviceConf) 
	{
		saveConfig(c, PREFS_KEY_CONFIG, newDeviceConf);
	}
	
}
