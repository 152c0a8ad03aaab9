// Stand-in for the Norvinex ad SDK core: thrown when a modal ad is requested while one is on screen.
package com.norvinex.adUnitJAR.exceptions;

public class AFAdAlreadyDisplayedException extends Exception {
}
