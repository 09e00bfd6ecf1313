/*
 * An image-based on/off switch that shows one of two bitmaps for its checked state. It flips the
 * state on each finger lift and then tells an optional listener. Both bitmaps load in the
 * constructor, are recycled and cleared on detach, and load again on the next attach, which
 * reapplies the current state. Detaching also drops the listener and the paint, so a listener has
 * to be set again after reattaching.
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
import com.prinobex.jiukj.utils.AppUtils;

public class ZblSwitcher extends ImageView {
	
	private Bitmap onBitmap = null;
	private Bitmap offBitmap = null;
	private boolean checked;
	private Context context = null;
	private Paint paint;
	private OnCheckedChangeListener checkedListener;

	public ZblSwitcher(Context context) {
		this(context, null);
	}
	public ZblSwitcher(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ZblSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
		this.context = context;
		// Field initializers have just run after super, so both bitmaps are null here and both
		// loads always happen.
		if (onBitmap == null) {
			onBitmap = AppUtils.readBitmap(this.context, R.mipmap.switch_yes);
		}
		if(offBitmap == null){
			offBitmap = AppUtils.readBitmap(this.context, R.mipmap.switch_no);
		}
		// A new switch starts unchecked, showing the off bitmap.
		setChecked(false);
	}
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only onBitmap is tested, because detach always clears both bitmaps together.
		if (onBitmap == null) {
			onBitmap = AppUtils.readBitmap(getContext(), R.mipmap.switch_yes);
			offBitmap = AppUtils.readBitmap(getContext(), R.mipmap.switch_no);
			setChecked(checked);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Both bitmaps are dropped here; onAttachedToWindow loads them again.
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
		paint = null;
		context = null;
		checkedListener = null;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {// 触屏切换
		// Every event returns true, so the DOWN is consumed and the UP that toggles reaches this
		// view. The UP toggles without checking whether the finger is still over the view.
		int action=event.getAction();		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:// 抬起
			setChecked(!checked);
			if (checkedListener != null) {
				// The listener gets the state after the toggle.
				checkedListener.onCheckedChanged(this, checked);
			}
			break;
		default:
			break;
		}
		return true;
	}
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
		checkedListener = listener;
	}
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(ZblSwitcher switcher, boolean isChecked);
	}
	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
		setImageBitmap(checked ? onBitmap : offBitmap);
		// postInvalidate only queues a redraw, so it can be called from any thread.
		postInvalidate();
	}
}
