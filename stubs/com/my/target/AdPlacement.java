// Stand-in for the myTarget SDK's ad placement settings (not in the tree): only named as a type.
package com.my.target;

public final class AdPlacement {
}
