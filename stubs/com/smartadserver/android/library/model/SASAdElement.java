// Stand-in for the Smart AdServer SDK: the loaded ad, with nothing in it.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
