/*
 * Static helpers that read device and build facts for the SDK payload: the device class from
 * screen size and system features, the API level, the SDK version as text or as a digit-joined
 * integer, the local GMT offset and the host app's version code. getDeviceType combines the three
 * feature probes in a fixed priority. getHostAppVersionAsStr formats the integer from
 * getHostAppVersionAsInt, and both version helpers read af_Config.APPBOOSTER_VERSION.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.norvinex.appbooster.jar.af_Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class af_utils {

    public static boolean isTablet(Context appContext) {
    	// Masks the size bits out of screenLayout and counts LARGE or anything above it as a
    	// tablet.
    	return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  	}
    public static boolean isPhone(Context appContext) {
    	return appContext.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }
    public static boolean isTV(Context appContext) {
    	return !appContext.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
    }
    
    public static String getDeviceType(Context appContext) {
    	// Checks run in the order phone, tablet, tv, so a large-screen device with telephony
    	// reports "phone"; a device matching none of them gets "other".
    	return isPhone(appContext)?"phone":isTablet(appContext)?"tablet":isTV(appContext)?"tv":"other";
    	
    }
    
    public static int getAPILevel(){
    	int sdk_version;

    	// Get the Android SDK level
    	try {
    	    sdk_version = Build.VERSION.SDK_INT;
    	} catch (Exception e) {
    	    // The fallback parses the older string field SDK as an integer.
    	    sdk_version = new Integer(Build.VERSION.SDK);
    	}
    	
    	return sdk_version;
    }
        
    /**
     * Strips the dots from the version string, so "2.1.8" becomes 218; af_DeviceConfiguration
     * compares this value with 104 to choose the payload layout.
     */
    public static int getAppBoosterJARVersionAsInt()
    {
    	
    			// Convert our JAR release number (2.1.8) to an Integer. 
    			return Integer.parseInt(af_Config.APPBOOSTER_VERSION.replaceAll("\\.",""));
    	
    }
    public static String getAppBoosterJARVersionAsStr()
    {
    	
    			return af_Config.APPBOOSTER_VERSION;
    	
    }

    public static String getTimeZoneAsGMTOffset()
    {
    	TimeZone tZne=TimeZone.getTimeZone("GMT");
    	Calendar calendar=Calendar.getInstance(tZne,Locale.getDefault());
    	Date date=calendar.getTime();
    	// The formatter uses the default time zone, not the calendar's GMT zone, so "Z" gives the
    	// local offset such as "+0530" or "-0800"; the Date is just the current instant.
    	SimpleDateFormat sdf=new SimpleDateFormat("Z");
    	String locTime=sdf.format(date);
    	int itzHour=Integer.parseInt(locTime.substring(1, 3));
    	int itzMin=Integer.parseInt(locTime.substring(3));
    	String result="";
    	//time zone with half and quarter hour support
    	if (itzMin!=0) {
    		// When the offset has minutes, the result is a decimal hour count: "+0530" gives 5 +
    		// 30/60 = 5.5 and the string "5.5" with no plus sign, while "-0930" gives "-9.5".
    		float ftz=0;
    		if (locTime.charAt(0)=='+') {
    			ftz=itzHour+itzMin/(float)60;
    		} else if (locTime.charAt(0)=='-') {
    			ftz=-(itzHour+itzMin/(float)60);
    		}
    		result=Float.toString(ftz);
    }	else {
    		// Whole-hour offsets keep an explicit sign: "+0100" gives "+1", "-0800" gives "-8" and
    		// "+0000" gives "+0".
    		if(locTime.charAt(0)=='+') {
    			result="+"+Integer.toString(itzHour);
    		} else if (locTime.charAt(0)=='-') {
    			result="-"+Integer.toString(itzHour);	}
    	}
    	return result;
    	
    }
        
    public static String getHostAppVersionAsStr(Context appContext)
    {
    		
	    	// We got an int, passes it in a string, add a "." char. Between each char (as a regexp) and we have it formated
	    	String appVersion=""+ getHostAppVersionAsInt(appContext);
	    	// Adds a dot after every character, and the next line cuts the last one: versionCode
	    	// 123 becomes "1.2.3." and then "1.2.3", and 10 becomes "1.0".
	    	appVersion=appVersion.replaceAll("(.)","$1.");
	    	
			return appVersion.substring(0,appVersion.length()-1);	
    	
    }

    public static int getHostAppVersionAsInt(Context appContext)
    {
    	
    	int appVersion=0;
    	try{
	    	PackageManager manager = appContext.getPackageManager();
	    	PackageInfo info = manager.getPackageInfo(
	    			appContext.getPackageName(), 
	    			PackageManager.GET_META_DATA
	   		);
	   	
	    	// Stays 0 when the package lookup throws NameNotFoundException.
	    	appVersion= info.versionCode;    		
    	} catch (PackageManager.NameNotFoundException e) {
    		
    	}  	

		return appVersion;	
		
    }
}
