/*
 * Extends the network-loading image view so that each bitmap passed to setImageBitmap is displayed
 * and then animated; the three constructors only forward to the parent.
 */
package com.prinobex.jiukj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.toolbox.NetworkImageView;

public class AnimImageView extends NetworkImageView{

	
	@SuppressWarnings("deprecation")
	public AnimImageView(Context context) {
		super(context);
		
	}
	@SuppressWarnings("deprecation")
	public AnimImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
	}
	@SuppressWarnings("deprecation")
	public AnimImageView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
	}
	@Override
	@SuppressWarnings("deprecation")
	public void setImageBitmap(Bitmap scaleBitmap){
		// The bitmap is set before the animation starts, so the animation plays on the new image
		// rather than the previous one.
		super.setImageBitmap(scaleBitmap);
		// Animate every newly set bitmap in
		Animation animation = AnimationUtils.loadAnimation(getContext(),2130968576);
		startAnimation(animation);
	}

}
