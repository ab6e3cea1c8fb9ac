/*
 * Reply payload: the list of impressions, each carrying its ads.
 */
package com.ad.adcaffe.Model;

import java.util.List;

public class AdResponse {
    public List<ResponseImp> imp;
}
