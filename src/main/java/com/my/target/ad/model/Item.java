/*
 * Ad unit type that adds nothing; Section keeps these in its item list.
 */
package com.my.target.ad.model;

import com.my.target.AdUnit;

public final class Item extends AdUnit {
}
