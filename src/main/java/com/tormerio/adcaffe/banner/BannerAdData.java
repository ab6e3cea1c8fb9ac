package com.tormerio.adcaffe.banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Banner ad data.
 */
public class BannerAdData {
    /**
     * The constructor never leaves the tracker lists null; absent keys give empty lists instead.
     */
    private String adm;
    private List<String> impTrackers;
    private List<String> clickTrackers;
    private List<String> monitorTrackers;
    private double cpm;

    /**
     * Height and width are not read from the ad JSON; they stay 0 until the fetch copies them from
     * the response's banner object.
     */
    private int height;
    private int width;

    /**
     * Instantiates a new Banner ad data.
     *
     * @param jsonObject the json object
     */
    public BannerAdData(JSONObject jsonObject) {
        // optString never returns null, so a missing "adm" does not make getAdm() return null.
        this.adm = jsonObject.optString("adm");

        this.impTrackers = new ArrayList<>();
        JSONArray impTrackersJson = jsonObject.optJSONArray("imptrackers");
        if (impTrackersJson != null) {
            for (int i = 0; i < impTrackersJson.length(); i++) {
                // optString(i) stores each entry as text, so a non-string entry is kept in its
                // string form rather than dropped.
                this.impTrackers.add(impTrackersJson.optString(i));
            }
        }

        this.clickTrackers = new ArrayList<>();
        JSONArray clickTrackersJson = jsonObject.optJSONArray("clktrackers");
        if (clickTrackersJson != null) {
            for (int i = 0; i < clickTrackersJson.length(); i++) {
                this.clickTrackers.add(clickTrackersJson.optString(i));
            }
        }

        this.monitorTrackers = new ArrayList<>();
        JSONArray monitorTrackersJson = jsonObject.optJSONArray("mnttrackers");
        if (monitorTrackersJson != null) {
            for (int i = 0; i < monitorTrackersJson.length(); i++) {
                this.monitorTrackers.add(monitorTrackersJson.optString(i));
            }
        }

        // A missing or non-numeric "price" leaves cpm at -1, so callers should treat a negative
        // CPM as unknown.
        this.cpm = jsonObject.optDouble("price", -1);
    }

    /**
     * Gets adm.
     *
     * @return the adm
     */
    public String getAdm() {
        return adm;
    }

    /**
     * Gets imp trackers.
     *
     * @return the imp trackers
     */
    public List<String> getImpTrackers() {
        // The live list is returned, so changes made by a caller are seen by this object.
        return impTrackers;
    }

    /**
     * Gets click trackers.
     *
     * @return the click trackers
     */
    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    /**
     * Gets monitor trackers.
     *
     * @return the monitor trackers
     */
    public List<String> getMonitorTrackers() {
        return monitorTrackers;
    }

    /**
     * Get ad's cpm
     *
     * @return cpm for the ad
     */
    public double getCPM() {
        return cpm;
    }

    /**
     * Get ad's height
     *
     * @return height for the ad
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set ad's height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Get ad's width
     *
     * @return width for the ad
     */
    public int getWidth() {
        return width;
    }

    /**
     * Set ad's width
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
