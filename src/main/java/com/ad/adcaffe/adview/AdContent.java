package com.ad.adcaffe.adview;

/**
 * Marker interface for loaded ad content.
 */
public interface AdContent {
}
