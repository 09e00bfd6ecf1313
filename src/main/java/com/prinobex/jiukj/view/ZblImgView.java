package com.prinobex.jiukj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prinobex.jiukj.R;
import com.prinobex.jiukj.image.BitmapHolder;

/**
 * An ImageView that shows a placeholder (defaultResId) until a reference-counted BitmapHolder
 * supplies an image.
 */
public class ZblImgView extends ImageView {
	public ZblImgView(Context context) {
		super(context);
	}
	
	public ZblImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZblImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		refreshImage();
	}	
	
	public final void refreshImage() {		
		// set loading image
		setImageResource(defaultResId);
		
		// release the held image
		if (imageHolder != null) {
			// Gives back this view's reference to the held image.
			imageHolder.release();
			imageHolder = null;
		}
	}
	
	public final void clearImage() {
		// release the held image
		if (imageHolder != null) {
			imageHolder.release();
			imageHolder = null;
		}
		
		setImageBitmap(null);
	}
	
	@Override
    public void setImageBitmap(Bitmap bm) {
		if (bm != null) {
			//recycled bitmaps are not shown
			if (bm.isRecycled()) {
		        return;
			}
			// Skips a redundant set when the holder's bitmap is already shown.
			if (imageHolder != null && bm == imageHolder.getBitmap()) {
				//the holder's bitmap is already shown, no need to set again.
				return;
			}
		}
        super.setImageBitmap(bm);
    }
		
	@Override
	protected void onDraw(Canvas canvas) {		
		//check whether the held image has been released
		if (imageHolder != null && imageHolder.getBitmap() == null) {
			//already released
			imageHolder = null;
			refreshImage();
		}
		
        super.onDraw(canvas);
	}

	public final void setImageHolder(BitmapHolder holder) {
		// The holder already held keeps its count.
		if (holder != null && holder == imageHolder) {
			return;
		}
		if (imageHolder != null) {
			imageHolder.release();
		}
		
		if (holder != null) {
			holder.acquire();
			setImageBitmap(holder.getBitmap());
		}
		else {
			setImageBitmap(null);
		}
		
		imageHolder = holder;
	}
	
	private BitmapHolder imageHolder = null;
    /**
     * Subclasses set this in their constructors. It takes effect on the next refreshImage call.
     */
    protected int defaultResId = R.drawable.ic_launcher;
}
