/*
 * Works out the user's consent state. A stored boolean decides first; when nothing is stored, the
 * device locale's country decides. setConsentGranted() stores the choice and tells every
 * registered state listener, but only when the state actually changes. isGdprUser() compares the
 * upper-cased country code with a fixed list, so an empty or unknown country counts as outside the
 * list.
 */
package com.tormerio.app.framework;

import com.tormerio.commons.utils.HSPreferenceHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's GDPR consent. A user in the EU/EEA (by the device locale's country) starts
 * TO_BE_CONFIRMED; any other user counts as ACCEPTED until a choice is stored. Each change of the
 * state is told to the state listeners.
 */
public final class GdprConsent {
    /**
     * Stays absent until a choice is stored, which is what keeps TO_BE_CONFIRMED possible.
     */
    private static final String PREF_KEY_CONSENT_GRANTED = "hs.app.gdpr.CONSENT_GRANTED";
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO", "CH");
    /**
     * Copy-on-write, so listeners can be added while a change is being delivered without breaking
     * the loop.
     */
    private static final List<ConsentStateListener> listeners = new CopyOnWriteArrayList<>();

    public enum ConsentState {ACCEPTED, DECLINED, TO_BE_CONFIRMED}

    /** The answer of a consent dialog. */
    public interface ConsentListener {
        void onAccept();

        void onDecline();
    }

    public interface ConsentStateListener {
        void onConsentStateChanged(ConsentState oldState, ConsentState newState);
    }

    public static boolean isGdprUser() {
        // Upper-casing in Locale.US gives the same letters on every device locale.
        return GDPR_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    public static ConsentState getConsentState() {
        HSPreferenceHelper prefs = HSPreferenceHelper.getDefault();
        if (prefs.contains(PREF_KEY_CONSENT_GRANTED)) {
            return prefs.getBoolean(PREF_KEY_CONSENT_GRANTED, false) ? ConsentState.ACCEPTED : ConsentState.DECLINED;
        }
        return isGdprUser() ? ConsentState.TO_BE_CONFIRMED : ConsentState.ACCEPTED;
    }

    public static void setConsentGranted(boolean granted) {
        // Example: a user outside the list with nothing stored is ACCEPTED; granting gives
        // ACCEPTED again, so no listener is called. A listed user moving from TO_BE_CONFIRMED to
        // ACCEPTED is reported.
        ConsentState oldState = getConsentState();
        HSPreferenceHelper.getDefault().putBoolean(PREF_KEY_CONSENT_GRANTED, granted);
        ConsentState newState = getConsentState();
        if (newState != oldState) {
            // Listeners run on the caller's thread.
            for (ConsentStateListener listener : listeners) {
                listener.onConsentStateChanged(oldState, newState);
            }
        }
    }

    /**
     * Same as setConsentGranted.
     */
    public static void setGranted(boolean granted) {
        setConsentGranted(granted);
    }

    public static void addConsentStateListener(ConsentStateListener listener) {
        listeners.add(listener);
    }
}
