/*
 * Ad image view that shows the small logo as its placeholder; each constructor sets defaultResId
 * after super returns, and ZblImgView.refreshImage later displays it.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prinobex.jiukj.R;

public class AdImgView extends ZblImgView {
    public AdImgView(Context context) {
		super(context);
		defaultResId = R.drawable.ic_logo_small;
	}

	public AdImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultResId = R.drawable.ic_logo_small;
	}

	public AdImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultResId = R.drawable.ic_logo_small;
	}
}
