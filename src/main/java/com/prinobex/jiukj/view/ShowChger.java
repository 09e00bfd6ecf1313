/*
 * Image-based on/off toggle: each touch release flips the state, swaps between two bitmaps and
 * notifies the registered ChangeListener. The bitmaps are loaded in the constructor, recycled on
 * detach and reloaded on reattach. The value in checked survives a detach, but the images do not.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.util.CommonUtils;

public class ShowChger extends ImageView {
	public interface ChangeListener {
		void onStateChanged(boolean toggleOn);
	}
	
	public ShowChger(Context context) {
		this(context, null);
	}
	
	public ShowChger(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowChger(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		
		this.context = context;
		// Field initializers have already run, so both bitmaps are null here and get loaded.
		if (onBitmap == null) {
			onBitmap = CommonUtils.loadBitmap(this.context, R.drawable.button_1);
		}
		if (offBitmap == null) {
			offBitmap = CommonUtils.loadBitmap(this.context, R.drawable.button_2);
		}
		
		setChecked(false);
	}

	@Override  
	protected void onAttachedToWindow() {   
		super.onAttachedToWindow();  
		// After a detach both bitmaps are null; reloading them and reapplying checked restores the
		// image that matches the saved state.
		if (onBitmap == null) {
			onBitmap = CommonUtils.loadBitmap(getContext(), R.drawable.button_1);
			offBitmap = CommonUtils.loadBitmap(getContext(), R.drawable.button_2);
			setChecked(checked);
		}
	}
	
	@Override  
	protected void onDetachedFromWindow() {  
		super.onDetachedFromWindow();	
		
		// Recycles and drops both bitmaps on detach; onAttachedToWindow loads them again.
		if (onBitmap != null) {
			if (!onBitmap.isRecycled()) {
				onBitmap.recycle();
			}
			onBitmap = null;
		}
		if (offBitmap != null) {
			if (!offBitmap.isRecycled()) {
				offBitmap.recycle();
			}
			offBitmap = null;
		}
		
		// paint, context and listener are cleared as well, and onAttachedToWindow does not restore
		// them, so a listener must be set again after reattaching.
		paint = null;
		context = null;
		listener = null;
	}
	
	public final void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checked) {
			this.setImageBitmap(onBitmap);
		}
		else {
			this.setImageBitmap(offBitmap);
		}
		
		this.postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
				
			case MotionEvent.ACTION_UP:
				// Toggling on ACTION_UP changes the state once per tap, and the listener receives
				// the new value. Returning true for DOWN as well keeps the rest of the gesture
				// coming here.
				this.setChecked(!checked);
				
				if (listener != null) {
					listener.onStateChanged(checked);
				}
				break;
				
			default:
				break;
		}
		
		return true;
	}
	
	public final void setOnStateChangeListener(ChangeListener changeLsn) {
		this.listener = changeLsn;
	}
	
	private boolean checked;
	
	private ChangeListener listener;

	private Bitmap onBitmap = null;
	private Bitmap offBitmap = null;

	private Context context = null;
	private Paint paint = new Paint();
}
