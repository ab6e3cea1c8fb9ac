package net.vallara.gdpr;

/**
 * The GDPR state the ad library works by, as the app hands it on (setGdprInfo): whether the user
 * is a GDPR user (4 yes, 5 no, 6 unknown) and the consent (1 granted, 2 declined, 3 unknown).
 */
public class GdprSettings {
    private static final GdprSettings INSTANCE = new GdprSettings();

    public String maxAdContentRating = "unknow";
    private volatile int gdprUser = 6;
    private volatile int consentState = 3;

    public static GdprSettings getInstance() {
        return INSTANCE;
    }

    public void setGdprInfo(int gdprUser, int consentState) {
        this.gdprUser = gdprUser;
        this.consentState = consentState;
    }

    public int getConsentState() {
        return consentState;
    }

    public boolean isGranted() {
        return consentState == 1;
    }
}
