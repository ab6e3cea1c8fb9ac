// Stand-in for the AdColony SDK (not served): the members the app calls.
package com.adcolony.sdk;

public class AdColonyZone {
}
