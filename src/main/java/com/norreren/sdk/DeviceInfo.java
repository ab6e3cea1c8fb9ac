/*
 * Holds a snapshot of device, network and install attributes in public fields and serializes it
 * through the static toJson, which copies each field under a key from the string lookup. The three
 * int timestamps are seconds, turned into Dates and formatted with one shared SimpleDateFormat,
 * whose text is then rewritten by a regex replacement. clone relies on Object.clone, so copies
 * share the same Date object. DeviceInfoSource lets other code supply an instance.
 */
package com.norreren.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains information about the device
 */
public final class DeviceInfo implements Cloneable {
    
    static Object lastInstance;

    public interface DeviceInfoSource {
        DeviceInfo getDeviceInfo();
    }

    /**
     * Seconds since the epoch; toJson multiplies by 1000L to build a millisecond Date.
     */
    public int firstSeen;
    public int lastSeen;
    public int lastUpdate;
    public Date installDate;
    public String country;
    public String locale;
    public String manufacturer;
    public String language;
    public String model;
    public String deviceType;
    public String osVersion;
    public String buildId;
    public String carrier;
    public String installer;
    public String timeZone;
    public String screenSize;
    public String userAgent;
    public String networkType;
    public String ipAddress;
    public String connectionState;
    public double batteryLevel;
    public double uptime;

    /**
     * One formatter instance is shared by every formatDate call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(DatSdk$u41bu409u431ub5u45e.a("",
            1106652604));

    /**
     * The formatted text passes through replaceAll, so the pattern argument is a regex, not a
     * literal.
     */
    private static String formatDate(Date date) {
        return dateFormat.format(date).replaceAll(DatSdk$u41bu409u431ub5u45e.a("",
                -92156678), DatSdk$u41bu409u431ub5u45e.a("", 1903909066));
    }

    /**
     * A null info throws NullPointerException on the first field read; string fields that are null
     * are left out, since org.json's put with a null value removes the key.
     */
    public static JSONObject toJson(DeviceInfo info) throws JSONException {
        JSONObject jObj = new JSONObject();

        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -1865213914), info.manufacturer);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 1902116392), info.model);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -1534671111), info.deviceType);
        DebugTrace.trace("");
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -26010795), info.locale);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -929383431), info.carrier);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -161530283), info.osVersion);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -1239140484), info.buildId);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 245497973), info.batteryLevel);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 463510384), info.timeZone);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -1458713271), info.userAgent);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -1941086208), info.screenSize);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 2081602728), info.language);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -845086457), info.country);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -67767507), info.installer);
        // The long literal makes the multiply happen in long, so 1700000000 seconds gives
        // 1700000000000 ms instead of overflowing int.
        Date first = new Date(info.firstSeen * 1000L);
        Date last = new Date(info.lastSeen * 1000L);
        Date lastUpdate = new Date(info.lastUpdate * 1000L);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 2065231120), formatDate(last));
        // Every serialization also clears the shared static lastInstance.
        lastInstance = null;
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -2013022039), formatDate(first));
        // With no installDate a fixed fallback string from the lookup is written instead of a
        // formatted date.
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -632710262), info.installDate != null ? formatDate(info.installDate) : DatSdk$u41bu409u431ub5u45e.a("", -632375288));
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -1291869642), formatDate(lastUpdate));
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 36522457), info.networkType);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 15399085), info.ipAddress);
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", -286519413), info.connectionState);
        // The cast drops the fraction, so 3599.9 becomes 3599.
        jObj.put(DatSdk$u41bu409u431ub5u45e.a("", 969348939), (int)info.uptime);
        return jObj;
    }

    @Override
    public final Object clone() {
        try {
            // Object.clone copies each field shallowly, so string and Date references are shared.
            return super.clone();
        } catch (CloneNotSupportedException err) {
            // This should never happen
            return null;
        } 
    }
}
