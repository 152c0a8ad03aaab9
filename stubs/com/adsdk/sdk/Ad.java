// Stand-in for the adsdk ad SDK: marks an ad object passed to listeners.
package com.adsdk.sdk;

public interface Ad {
}
