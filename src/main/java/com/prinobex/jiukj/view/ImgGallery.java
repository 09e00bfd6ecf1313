/*
 * Gallery whose fling moves exactly one item, instead of scrolling by fling velocity.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ImgGallery extends Gallery {
	
    public ImgGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX,float velocityY) {
		
		// A finger moving right (end x greater than start x) brings in the previous item as a
		// DPAD_LEFT press; returning true marks the fling consumed.
		final boolean moveLeft = e2.getX() > e1.getX();

		if (moveLeft) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        }
		else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
		
        return true;
    }	

	private boolean flinging = false;
	private float scrollOffset = 0;
}
