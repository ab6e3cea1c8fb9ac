/*
 * Writes one consent flag into both myTarget privacy fields, userConsent and ccpaUserConsent,
 * inside an AcbCacheStore begin/end pair. A throwable from the assignment is sent to Crashlytics,
 * and a failure while logging it is swallowed.
 */
package net.vallara.ads.adadapter;

import com.crashlytics.android.Crashlytics;

import net.vallara.ads.base.log.AcbCacheStore;

public final class MuteRunnable implements Runnable {

	final boolean consentGranted;
	public MuteRunnable(boolean consentGranted){
		this.consentGranted = consentGranted;
	}
	public final void run() {
		String prevValue = AcbCacheStore.begin("adapter_init_gdpr", "vendor", "MYTAEGET");
		try {
			com.my.target.common.MyTargetPrivacy.userConsent = this.consentGranted;
			com.my.target.common.MyTargetPrivacy.ccpaUserConsent = this.consentGranted;
		} catch (Throwable e) {
			try {
				Crashlytics.logException(e);
			} catch (Throwable ignored) {
			}
		} finally {
			// Because this runs in finally, the record is ended even when the assignment throws.
			AcbCacheStore.end(prevValue);
		}
	}
}
