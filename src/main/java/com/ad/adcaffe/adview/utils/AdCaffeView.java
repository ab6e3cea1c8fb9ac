/*
 * Base FrameLayout for ad views that holds the context, ad format, image view and an init-success
 * flag that starts true. This class assigns none of the other fields; getType returns null until
 * something sets type.
 */
package com.ad.adcaffe.adview.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AdCaffeView extends FrameLayout {
	

	protected Context mContext;
	
	protected AdType type;
		
	protected ImageView imageView;
	
	protected boolean isInitSuccess = true;

	public AdCaffeView(Context context) {
		this(context, null);
	}

	public AdCaffeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdCaffeView(Context context, AttributeSet attrs, int def_style, int layout) {
		super(context, attrs, def_style, layout);
	}

	public AdType getType() {
		return type;
	}
}
