package com.ad.adcaffe.Model;

/**
 * The user's Facebook bidder token.
 */
public class FaceBookUserExt {
    public String id;
}
