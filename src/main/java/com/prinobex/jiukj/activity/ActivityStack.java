/*
 * Keeps one process-wide stack of live activities so callers can finish every screen above a given
 * one. BaseActivity pushes each instance when it is constructed and removes it on destroy.
 */
package com.prinobex.jiukj.activity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

	/**
	 * Static, so every holder of the singleton shares it; pushActivity creates it lazily, and the
	 * last element is the top.
	 */
	private static Stack<Activity> activityStack = null;
	private static ActivityStack instance = new ActivityStack();
	
	public static ActivityStack getInstance() {
		if( instance == null ) {
			instance = new ActivityStack();
		}
		return instance;
	}
	
	public void finishActivity(Activity activity) {
		if( activity != null ) {
			activity.finish();
			
			if( activityStack != null ) {
				activityStack.remove(activity);
			}
			else {
				instance = null;
			}
		}
	}
	
	/**
	 * 结束该类之上的所有Activity
	 * @param clazz
	 */
	public void finishUntil(@SuppressWarnings("rawtypes") Class clazz) {
		// Finishes from the top down until the top activity's class equals clazz exactly, so a
		// subclass does not stop it, or until the stack is empty. Each finishActivity call removes
		// the top, which moves the loop forward.
		Activity activity = null;
		while ( true ) {
			activity = getTopActivity();
			if( activity == null 
					|| activity.getClass().equals(clazz) ) {
				return;
			}

			finishActivity(activity);
		}
	}
	
	public Activity getTopActivity() {
		return !activityStack.empty()?activityStack.lastElement():null;
	}
	
	public void removeActivity(Activity activity) {
		if( activity != null ) {
			if( activityStack != null ) {
				activityStack.remove(activity);
			}
			else {
				instance = null;
			}
		}
	}
	
	
	public void pushActivity(Activity activity) {
		if( activityStack == null ) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}
	

	
}
