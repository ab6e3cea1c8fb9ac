/*
 * Extension object carrying a single integer sspid.
 */
package com.ad.adcaffe.Model;

public class Ext {
    public int sspid;
}
