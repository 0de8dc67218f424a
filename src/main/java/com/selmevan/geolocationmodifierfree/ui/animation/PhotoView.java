package com.selmevan.geolocationmodifierfree.ui.animation;

import android.content.Context;
import android.widget.ImageView;

/**
 * The full-size photo of the preview screen.
 */
public final class PhotoView extends ImageView {
	/**
	 * With only this constructor, the view cannot be inflated from layout XML, which needs a
	 * constructor taking an AttributeSet.
	 */
	public PhotoView(Context context) {
		super(context);
	}
}
