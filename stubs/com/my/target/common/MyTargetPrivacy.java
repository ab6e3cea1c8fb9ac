// Stand-in for the myTarget SDK's privacy settings (the SDK is not in the build): the user's
// consent under GDPR and under CCPA, which the app sets.
package com.my.target.common;

public final class MyTargetPrivacy {
    public static volatile boolean userConsent;
    public static volatile boolean ccpaUserConsent;
}
