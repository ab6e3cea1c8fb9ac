// Stand-in for the Facebook Audience Network SDK (not served): the set of media a load caches; the
// stand-in caches nothing, so only the set the app names is here.
package com.facebook.ads;

import java.util.EnumSet;

public enum CacheFlag {
    ;

    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
