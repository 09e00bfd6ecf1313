/*
 * ViewPager that advances itself on a timer and pauses while the user touches it.
 * AutoScrollHandler turns message 0 into slideToNext and then queues the next message, so one
 * pending message keeps the cycle going. scheduleNext removes any queued message first, so only
 * one is pending. onTouchEvent cancels the message while a finger is down and reschedules it on
 * release. dispatchTouchEvent keeps horizontal drags from being taken by a scrolling parent.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class AutoViewPager extends ViewPager {
	private long interval;
	private int direction;
	private boolean loop;
	private boolean autoPlayEnabled;	

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Defaults: advance every 1500 ms, move forward, and wrap around at either end.
		interval = 1500;//1.5s
		direction = RIGHT;
		loop = true;
		autoPlayEnabled = true;


		//页部滑动初始化
		try {
			// Swaps in ScaledScroller by reflection. This relies on ViewPager's private field
			// names, and if they differ the pager keeps its default scroller.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			// sInterpolator is static, so get(null) reads it, and the new scroller reuses
			// ViewPager's own easing curve.
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);

			scroller = new ScaledScroller(getContext(),
					(Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private void scheduleNext(long delayMillis) {
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	public final void slideToNext() {
		final PagerAdapter pagerAdapter = getAdapter();
		final int curItem = getCurrentItem();
		if (pagerAdapter != null) {
			final int cnt = pagerAdapter.getCount();
			// An empty adapter or a single page has nowhere to move, so nothing happens.
			if (cnt > 1) {
				int next;

				// Example with 3 pages: LEFT on page 0 gives -1, and loop wraps to page 2. RIGHT
				// on page 2 gives 3 == cnt, and loop wraps to 0. Without loop the pager stays put
				// at either end.
				if (direction == LEFT) {
					next = curItem - 1;// PREVIOUS Page
				}
				else {
					next = curItem + 1;// NEXT Page
				}

				if (next < 0) {
					if (loop) {
						setCurrentItem(cnt-1, smoothScroll);
					}
				} 
				else if (next == cnt) {
					if (loop) {
						setCurrentItem(0, smoothScroll);
					}
				} 
				else {
					setCurrentItem(next, true);
				}
			}
		}
	}

	private final class AutoScrollHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0: {
				slideToNext();
				// Rescheduling after every slide keeps playback running until removeMessages(0)
				// cancels it during a touch.
				scheduleNext(interval);
			}
			break;
			}	
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			touching = true;
		} 
		break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			touching = false;			
		}
		break;

		default: {
		}
		break;
		}

		//自动播放处理
		if (autoPlayEnabled) {
			//如果用户正在触摸，暂停播放
			if (touching) {
				// Only the first DOWN or MOVE of a gesture cancels the timer; resumePending
				// records that a restart is owed when the finger lifts.
				if (!paused) {
					resumePending = true;
					paused = true;

					handler.removeMessages(0);
				}
			}
			else {//用户没有触摸，如果播放暂停,恢复播放
				// Release restarts the timer a full interval later rather than sliding
				// immediately.
				if (resumePending) {
					resumePending = false;
					paused = false;
					scheduleNext(interval);
				}
			}
		}

		return super.onTouchEvent(ev);
	}

	private float touchDownX;
	private float touchDownY;

	//解决滑动和ScrollView冲突
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		switch (ev.getAction()) {  
		case MotionEvent.ACTION_DOWN: {
			touchDownX = ev.getX();  
			touchDownY = ev.getY();  
			// Claims the gesture at once, so a parent such as a ScrollView cannot intercept it
			// before the drag direction is known.
			getParent().requestDisallowInterceptTouchEvent(true);  
		}
		break;  

		case MotionEvent.ACTION_UP:  
		case MotionEvent.ACTION_CANCEL: {
			getParent().requestDisallowInterceptTouchEvent(false);  
		}
		break;  

		case MotionEvent.ACTION_MOVE: {
			final float dx = Math.abs(ev.getX() - touchDownX);  
			final float dy = Math.abs(ev.getY() - touchDownY);  

			// Mostly horizontal movement keeps the parent out, and mostly vertical movement hands
			// the gesture back; dx 30 with dy 10 stays with the pager.
			if (dx > dy) {  
				getParent().requestDisallowInterceptTouchEvent(true);
			}  
			else {  
				getParent().requestDisallowInterceptTouchEvent(false); 
			}  
		} 
		break;  

		default:  
			break;  
		}  

		return super.dispatchTouchEvent(ev);  
	} 

	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	private float mOffsetX = 0.0f;
	private float mOffsetY = 0.0f;

	private int pendingIndex = 0;
	private boolean smoothScroll = true;

	// auto play has not started until a touch ends
	private boolean paused = false;
	private boolean resumePending = false;

	private boolean touching = false; 

	private android.os.Handler handler = new AutoScrollHandler();
	private ScaledScroller scroller = null;
}
