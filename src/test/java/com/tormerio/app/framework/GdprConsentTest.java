/*
 * Walks GdprConsent from its default state through a decline and a grant, checking both the state
 * the app reads and what it passes on to GdprSettings. A listener records each transition as
 * old>new. The final list therefore also shows that granting twice fires only one change.
 */
package com.tormerio.app.framework;

import net.vallara.gdpr.GdprSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest {

    @Test
    public void consentChangesTheStateTheAppReadsAndTellsListeners() {
        final List<String> changes = new ArrayList<>();
        GdprConsent.addConsentStateListener(new GdprConsent.ConsentStateListener() {
            @Override
            public void onConsentStateChanged(GdprConsent.ConsentState oldState, GdprConsent.ConsentState newState) {
                changes.add(oldState + ">" + newState);
            }
        });
        // A user outside the GDPR (en-US) counts as accepted until a choice is stored.
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());

        // Moves the state from the default ACCEPTED to DECLINED, which is the first change the
        // listener records.
        GdprConsent.setConsentGranted(false);
        assertEquals(GdprConsent.ConsentState.DECLINED, GdprConsent.getConsentState());
        // The app hands the new state on to the ad library.
        assertEquals(2, GdprSettings.getInstance().getConsentState());
        assertFalse(GdprSettings.getInstance().isGranted());

        // Grants twice with the same value; the second call is not a change, so no third entry is
        // recorded.
        GdprConsent.setGranted(true);
        GdprConsent.setGranted(true);
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());
        assertTrue(GdprSettings.getInstance().isGranted());
        // Exactly two entries are expected: the decline and the one real grant.
        assertEquals(Arrays.asList("ACCEPTED>DECLINED", "DECLINED>ACCEPTED"), changes);
    }
}
