/*
 * Lists ad networks, each with an optional adapter class and the minimum Android SDK level it
 * needs, and parses a type from a name or ordinal. Constants built without an adapter return a
 * null class from getAdapterClass, so callers must check it before creating an adapter.
 */
package com.ralraria.ad;

import com.ralraria.ad.adapter.HSAdAdapter;
import com.ralraria.ad.adapter.HSAdCaffeAdapter;
import com.ralraria.ad.adapter.HSAdMobAdapter;
import com.ralraria.ad.adapter.HSAdmobNativeAdapter;
import com.ralraria.ad.adapter.HSAmazonAdapter;
import com.ralraria.ad.adapter.HSApplovinNativeAdapter;
import com.ralraria.ad.adapter.HSAppnextNativeAdapter;
import com.ralraria.ad.adapter.HSDFPAdapter;
import com.ralraria.ad.adapter.HSFacebookAdapter;
import com.ralraria.ad.adapter.HSFacebookNativeAdapter;
import com.ralraria.ad.adapter.HSInMobiAdapter;
import com.ralraria.ad.adapter.HSInneractiveAdapter;
import com.ralraria.ad.adapter.HSMillennialAdapter;
import com.ralraria.ad.adapter.HSBravoTraAdapter;
import com.ralraria.ad.adapter.HSMopubAdapter;
import com.ralraria.ad.adapter.HSMopubNativeAdapter;
import com.ralraria.ad.adapter.HSSmaatoAdapter;

/**
 * Ordinal position matters because numeric codes are resolved by index, so inserting or reordering
 * constants changes which network a stored number means; e.g. 4 is AdMob and 8 is Millennial.
 */
public enum HSAdType {
    None(null),
    Internal(null),
    Apple(null),
    Google(null),
    AdMob(HSAdMobAdapter.class, 9),
    InMobi(HSInMobiAdapter.class, 9),
    JumpTap(null),
    MdotM(null),
    Millennial(HSMillennialAdapter.class, 16),
    MoPub(HSMopubAdapter.class, 9),
    Amazon(HSAmazonAdapter.class ,4),
    Flurry(null),
    DFP(HSDFPAdapter.class, 9),
    RevMob(null),
    TapIt(null),
    Greystripe(null),
    MOcean(null),
    Madvertise(null),
    Inneractive(HSInneractiveAdapter.class, 8),
    /**
     * Nexage reuses the Millennial adapter, just as AdX reuses the AdMob adapter, so two types can
     * share one implementation.
     */
    Nexage(HSMillennialAdapter.class, 16),
    Facebook(HSFacebookAdapter.class, 15),
    BravoTra(HSBravoTraAdapter.class, 16),
    Smaato(HSSmaatoAdapter.class, 9),
    UC(null),
    AdX(HSAdMobAdapter.class, 9),
    FacebookNative(HSFacebookNativeAdapter.class, 15),
    AdmobNative(HSAdmobNativeAdapter.class, 9),
    HSAdCaffe(HSAdCaffeAdapter.class, 9),
    MoPubNative(HSMopubNativeAdapter.class, 9),
    AppnextNative(HSAppnextNativeAdapter.class, 9),
    ApplovinNative(HSApplovinNativeAdapter.class, 9),
    ;

    private Class<? extends HSAdAdapter> adapterClass;
    /**
     * The default of 4 applies to constants built with the one-argument constructor.
     */
    private int minimumSupportSDK = 4;
    private HSAdType(Class<? extends HSAdAdapter> adapterClass) {
        this.adapterClass = adapterClass;
    }
    private HSAdType(Class<? extends HSAdAdapter> adapterClass, int minimumSupportSDK) {
        this.adapterClass = adapterClass;
        this.minimumSupportSDK = minimumSupportSDK;
    }

    public Class<? extends HSAdAdapter> getAdapterClass() {
        return this.adapterClass;
    }

    public int getMinimumSupportSDK() {
        return minimumSupportSDK;
    }

    private static HSAdType[] types = HSAdType.values();

    /**
     * Throws ArrayIndexOutOfBoundsException for negative or too-large codes; from catches it.
     */
    private static HSAdType get(int code) {
        return types[code];
    }

    /**
     * Unlike the native-style parser, failure here returns null: null input, unknown names,
     * unparsable strings, out-of-range numbers and other object types all give null. Names are
     * matched case-insensitively first, so "admob" gives AdMob, while "20" falls through to the
     * index and gives Facebook.
     */
    public static HSAdType from(Object value) {
        HSAdType adType = null;

        if (value == null) {
        }
        else if (value instanceof String) {
            String typeStr = (String) value;

            for (HSAdType type : HSAdType.values()) {
                if (typeStr.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }

            try {
                int typeValue = Integer.parseInt(typeStr);
                adType = HSAdType.get(typeValue);
            }
            catch (Exception e) {
            }
        }
        else if (value instanceof Integer) {
            Integer typeValue = (Integer) value;

            try {
                adType = HSAdType.get(typeValue);
            }
            catch (Exception e) {
            }
        }

        return adType;
    }
}
