package com.ad.adcaffe.adview;

/**
 * This interface defines a callback to receive the bid request result
 */
public interface BidRequestListener {
    void onSuccess(AdContent content);
    void onFailure(Exception e);
}
