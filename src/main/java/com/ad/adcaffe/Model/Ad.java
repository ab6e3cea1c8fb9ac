/*
 * Plain data holder for one bid result. BannerView reads isadm to choose between the adm markup
 * and the material's first URL, and reads buyertype and buyerid to pick a display path.
 */
package com.ad.adcaffe.Model;

import java.util.ArrayList;

public class Ad {
    public String id;
    public String cid;
    public String adm;
    public String adid;
    public AdMaterial ad;
    public double price;
    public String burl;
    public int buyertype;
    public String buyerplacementid;
    public int isadm;
    public ArrayList<String> imptracers;
    public ArrayList<String> clicktracers;
    public int paytype;
    public int adformat;
    public int creativetype;
    public int buyerid;
    public String nurl;
    public String lurl;
}
