/*
 * Image view whose placeholder is the launcher icon; ZblImgView already defaults defaultResId to
 * that drawable, and each constructor assigns it again after super returns.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prinobex.jiukj.R;

public class AppImgView extends ZblImgView {
	public AppImgView(Context context) {
		super(context);
		defaultResId = R.drawable.ic_launcher;
	}

	public AppImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultResId = R.drawable.ic_launcher;
	}

	public AppImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultResId = R.drawable.ic_launcher;
	}
}
