/*
 * Derives a lowercase two-letter country code and maps it to an ordered list of three ad network
 * names, with one mapping for general ads and one for banners. getLanguage falls back from the SIM
 * country to the network country to the device locale, and then to "us" when no two characters are
 * available. The chooser methods match the code against fixed sets of codes, and any other code
 * gets a default order. getApiUrl turns an encoded string back into text.
 */
package com.dorsaria.ledflashlight;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AdUtil{

    public static final String ADCOLONY = "ADCOLONY";
    public static final String CLOUDMOBI = "CLOUDMOBI";
    public static final String STARTAPP = "STARTAPP";

    /**
     * The SIM country is tried first. On a CDMA phone with no SIM country the network country is
     * skipped, and if the network country is also empty the locale's country is used. Every result
     * is lowercased with Locale.US, so the device's own locale cannot change the letters.
     */
    public static String getLanguage(final Context context) {

        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = tm.getSimCountryIso();

        if (result == null || result.isEmpty())
        {
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                result = null;
            else
            {
                result = tm.getNetworkCountryIso();
                if (result == null || result.isEmpty())
                    result = null;
                else
                    result = result.toLowerCase(Locale.US);
            }
        }
        else
            result = result.toLowerCase(Locale.US);

        if (result == null)
            result = context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);



        // substring(0, 2) throws on a string shorter than two characters, such as an empty locale
        // country, and the catch then keeps "us"; "de" stays "de".
        String language = "us";

        try {
            language = (result != null) ? result.substring(0, 2) : "us";
        }
        catch (Exception exp) {
        }


        return language;
    }




    /**
     * String.matches must match the whole string, so "cl" puts CLOUDMOBI first, "kw" puts STARTAPP
     * first and "us" puts ADCOLONY first, while "clx" falls to the default. lang must not be null.
     * The list from Arrays.asList is fixed-size.
     */
    public static List<String> chooseAdNetworkByLang(String lang) {
        List<String> adNets = null;
        if ((lang).matches("es|cl|pe|jo|th|dz|bo")) {
            adNets = Arrays.asList(CLOUDMOBI, ADCOLONY, STARTAPP);
        }
        else if ((lang).matches("sa|ae|om|ci|kw|qa|cg|za|bh|ht|sl|az")) {
            adNets = Arrays.asList(STARTAPP, ADCOLONY, CLOUDMOBI);
        }

        else {
            adNets = Arrays.asList(ADCOLONY, CLOUDMOBI, STARTAPP);
        }
        return adNets;
    }
    /**
     * This method uses its own sets, so one code can get different orders: "om" gives CLOUDMOBI
     * first here but STARTAPP first in chooseAdNetworkByLang.
     */
    public static List<String> chooseBannersAdNetworkByLang(String lang) {
        List<String> adNets = null;
        if ((lang).matches("cz|bj|om|cr|ci|fr|sa")) {
            adNets = Arrays.asList(CLOUDMOBI, STARTAPP, ADCOLONY);
        }
        else if ((lang).matches("qa|ae|al|za|az")) {
            adNets = Arrays.asList(STARTAPP, CLOUDMOBI, ADCOLONY);
        }

        else {
            adNets = Arrays.asList(CLOUDMOBI, ADCOLONY,STARTAPP);
        }
        return adNets;
    }

    // Base64-decodes the input and returns the decoded text reversed.
    public static String getApiUrl(String enc){
        String url = "";
        String apiKey =enc;
        // Returns "" only if UTF-8 is unsupported; malformed Base64 throws
        // IllegalArgumentException, which is not caught here.
        try {
            byte[] data = Base64.decode(apiKey, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            StringBuffer ss = new StringBuffer(text);
            ss.reverse();
            url = ss.toString();

        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }
}
