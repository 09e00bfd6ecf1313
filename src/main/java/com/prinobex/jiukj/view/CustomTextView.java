/*
 * TextView that reports itself focused whenever the shared FocusConfig.focusEnabled flag is set,
 * whatever its real focus state, so one global switch controls every instance.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prinobex.jiukj.FocusConfig;

public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Reporting focus lets a single-line marquee keep scrolling without the view holding real
	 * focus.
	 */
	@Override
	public boolean isFocused() {
		return FocusConfig.focusEnabled;
	}
}
