/*
 * Holds one shared pair of first-in, first-out queues. cacheAd routes each ad by its format, and
 * nextInterstitialAd or nextNativeAd take the oldest ad, returning null when that queue is empty.
 * Every method is synchronized on the pool, so threads may add and take ads concurrently.
 */
package com.ad.adcaffe.network;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;

import java.util.LinkedList;

/**
 * Ads kept for later: interstitial ads and native ads (ad format 3), handed out oldest first.
 */
public final class AdPool {
    private static AdPool instance;
    private final LinkedList<Ad> interstitialAds = new LinkedList<>();
    private final LinkedList<Ad> nativeAds = new LinkedList<>();

    /**
     * The context is not used; the first call creates the instance.
     */
    public static synchronized AdPool getInstance(Context context) {
        if (instance == null) {
            instance = new AdPool();
        }
        return instance;
    }

    public synchronized void cacheAd(Ad ad) {
        if (ad.adformat == 3) {
            nativeAds.add(ad);
        } else {
            interstitialAds.add(ad);
        }
    }

    public synchronized void addInterstitialAd(Ad ad) {
        interstitialAds.add(ad);
    }

    public synchronized Ad nextInterstitialAd() {
        return interstitialAds.poll();
    }

    public synchronized Ad nextNativeAd() {
        return nativeAds.poll();
    }

    public synchronized int getInterstitialCount() {
        return interstitialAds.size();
    }
}
