// Stand-in for the StartApp SDK (not served): the members the app calls.
package com.startapp.sdk.adsbase;

public class Ad {
}
