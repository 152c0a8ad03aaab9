/*
 * Kind of ad requested; it selects both the adapter's create call and the listener that is told.
 */
package com.soltebex.util;

public enum SolteBexType {
	SolteBexTypeBanner, SolteBexTypeInterstitial, SolteBexTypeNative
}
