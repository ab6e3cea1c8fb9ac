// Stand-in for the AdColony SDK (not served): the members the app calls.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    String consent;
    boolean gdprRequired;

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        this.consent = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        this.gdprRequired = required;
        return this;
    }
}
