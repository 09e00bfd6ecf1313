/*
 * Product image view with the small logo as its placeholder, plus two methods that switch the
 * placeholder between the logo and a generic default image.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prinobex.jiukj.R;

public class ProdImgView extends ZblImgView {
	public ProdImgView(Context context) {
		super(context);
		defaultResId = R.drawable.ic_logo_small;
	}

	public ProdImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultResId = R.drawable.ic_logo_small;
	}

	public ProdImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultResId = R.drawable.ic_logo_small;
	}

	/**
	 * refreshImage shows the new placeholder at once and releases any held bitmap, so this also
	 * drops a loaded product image.
	 */
	public final void showDefaultImage() {
		defaultResId = R.drawable.ic_img_default;
		refreshImage();
	}
	
	public final void showLogoImage() {
		defaultResId = R.drawable.ic_logo_small;
		refreshImage();
	};
}
