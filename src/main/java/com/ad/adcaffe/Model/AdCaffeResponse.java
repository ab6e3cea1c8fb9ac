package com.ad.adcaffe.Model;

/**
 * Reply to a bid request; adResp is null when nothing fills.
 */
public class AdCaffeResponse {
    public AdResponse adResp;
}
