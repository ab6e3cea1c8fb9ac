package com.ad.adcaffe.Model;

import java.util.ArrayList;

/**
 * Creative of a direct ad: its image URLs and landing URL.
 */
public class AdMaterial {
    public ArrayList<String> urls;
    public String ctaurl;
}
