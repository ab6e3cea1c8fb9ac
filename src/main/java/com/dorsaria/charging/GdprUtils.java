/*
 * Answers consent questions from GdprConsent's stored state and the user's GDPR membership, and
 * shows the consent dialog.
 */
package com.dorsaria.charging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormerio.app.framework.GdprConsent;
import com.tormerio.app.framework.HSApplication;
import com.dorsaria.ledflashlight.panel.R;

public final class GdprUtils {

    public static boolean isAccepted() {
        new StringBuilder("Enable == ").append(GdprConsent.getConsentState());
        // Only ACCEPTED counts; any other state gives false.
        return GdprConsent.getConsentState() == GdprConsent.ConsentState.ACCEPTED;
    }

    /**
     * A GDPR user who hasn't accepted gets false when the app version code is above 62, e.g. 63.
     * At 62 or below, as for everyone else, the answer is true unless consent was declined.
     */
    public static boolean shouldShowConfirm() {
        if (!isAccepted() && isGdprUser()) {
            new StringBuilder("isOldUser == ").append(HSApplication.getUpdateInfo().appVersionCode);
            boolean isOldUser = HSApplication.getUpdateInfo().appVersionCode <= 62;
            if (!isOldUser) {
                return false;
            }
        }

        new StringBuilder("Confirm == ").append(GdprConsent.getConsentState());
        return !(GdprConsent.getConsentState() == GdprConsent.ConsentState.DECLINED);
    }

    /**
     * Always false for non-GDPR users, whatever the stored state.
     */
    public static boolean isToBeConfirmed() {
        if (isGdprUser()) {
            new StringBuilder("Confirm == ").append(GdprConsent.getConsentState());
            return GdprConsent.getConsentState() == GdprConsent.ConsentState.TO_BE_CONFIRMED;
        }
        return false;
    }

    /**
     * Tells a GDPR user about analytics and advertising; accepting goes to GdprConsentListener,
     * which stores it and hands on to FlashlightActivity.onGdprResult. The choice can be changed
     * later on the Analytics & Advertising screen.
     */
    public static void showConsentDialog(Activity activity) {
        final GdprConsent.ConsentListener listener = new GdprConsentListener();
        // The dialog is not cancelable and has only an accept button, so back presses and outside
        // taps don't dismiss it; the only way out is accepting.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gdpr_dialog_title)
                .setMessage(R.string.gdpr_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.gdpr_dialog_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAccept();
                    }
                })
                .show();
    }

    /**
     * Reads the membership from GdprConsent on each call; nothing is cached here.
     */
    public static boolean isGdprUser() {
        new StringBuilder("isGdprUser == ").append(GdprConsent.isGdprUser());
        return GdprConsent.isGdprUser();
    }
}
