// Stand-in for the myTarget SDK's banner image view (not in the tree): a plain image view.
package com.my.target;

import android.content.Context;
import android.widget.ImageView;

public class BannerImageView extends ImageView {
    public BannerImageView(Context context) {
        super(context);
    }
}
