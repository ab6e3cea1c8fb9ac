package com.dorsaria.charging;

import com.tormerio.app.framework.GdprConsent;
import com.tormerio.app.framework.HSApplication;

public final class GdprUtils {

    public static boolean isAccepted() {
        new StringBuilder("Enable == ").append(GdprConsent.getConsentState());
        return GdprConsent.getConsentState() == GdprConsent.ConsentState.ACCEPTED;
    }

    /**
     * A GDPR user who has not accepted reaches the final check only if versionCode is 62 or lower.
     * Everyone else gets true unless consent is declined.
     */
    public static boolean shouldShowConfirm() {
        if (!isAccepted() && isGdprUser()) {
            new StringBuilder("isOldUser == ").append(HSApplication.getUpdateInfo().versionCode);
            boolean isOldUser = HSApplication.getUpdateInfo().versionCode <= 62;
            if (!isOldUser) {
                return false;
            }
        }

        new StringBuilder("Confirm == ").append(GdprConsent.getConsentState());
        return !(GdprConsent.getConsentState() == GdprConsent.ConsentState.DECLINED);
    }

    /**
     * Non-GDPR users are never pending confirmation.
     */
    public static boolean isToBeConfirmed() {
        if (isGdprUser()) {
            new StringBuilder("Confirm == ").append(GdprConsent.getConsentState());
            return GdprConsent.getConsentState() == GdprConsent.ConsentState.TO_BE_CONFIRMED;
        }
        return false;
    }

    public static boolean isGdprUser() {
        new StringBuilder("isGdprUser == ").append(GdprConsent.isGdprUser());
        return GdprConsent.isGdprUser();
    }
}
