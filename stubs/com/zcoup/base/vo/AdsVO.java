// Stand-in for the CloudMobi (ZCoup) SDK (not served): the members the app calls.
package com.zcoup.base.vo;

public class AdsVO {
}
