/*
 * Dims the view to 60% opacity on press and restores full opacity on release or cancel.
 */
package com.lanveria.payment.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时变暗，松开后恢复；返回 false，点击事件照常触发
 */
public class BTouchStateListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.6f);
			break;
		case MotionEvent.ACTION_UP:
		// Cancel also restores opacity, so a gesture taken over by a parent does not leave the
		// view dimmed.
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1.0f);
			break;
		}
		return false;
	}
}
