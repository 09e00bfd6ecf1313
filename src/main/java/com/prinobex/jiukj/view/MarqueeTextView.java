/*
 * TextView whose isFocused returns the shared FocusConfig.focusEnabled flag instead of its real
 * focus, so every instance follows one global switch.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prinobex.jiukj.FocusConfig;

public class MarqueeTextView extends TextView{
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return FocusConfig.focusEnabled;
	}
}
