/*
 * One impression in a bid reply, holding the ads offered for it.
 */
package com.ad.adcaffe.Model;

import java.util.List;

public class ResponseImp {
    public List<Ad> ads;
}
