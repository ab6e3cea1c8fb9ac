/*
 * Impression slot: tag id, width, height and ad format, set together by the four-argument
 * constructor.
 */
package com.ad.adcaffe.Model;

class Imp {
    public String tagid;
    public int w;
    public int h;
    public int adformat;
    public Imp(){

    }
    public Imp( String tagid, int w, int h,int adformate) {
        this.tagid=tagid;
        this.w=w;
        this.h=h;
        this.adformat=adformate;
    }
}
