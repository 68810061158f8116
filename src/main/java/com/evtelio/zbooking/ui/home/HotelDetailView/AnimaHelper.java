/*
 * Slides one view sideways and back. startAni stores the offset that resaume later animates from,
 * so calling resaume before startAni animates from 0 to 0.
 */
package com.evtelio.zbooking.ui.home.HotelDetailView;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class AnimaHelper {
	private View animaView;
	private int position;
	public static int wid;
	private int animaX;

	class MyOvershoot extends OvershootInterpolator {
		@Override
		public float getInterpolation(float t) {
			// The curve maps 0 to 0 and 1 to 1 but rises past 1 in between. For example, t=0.75
			// gives 0.0625*0.5+1 = 1.03125, so the view passes position 0 slightly before it
			// settles.
			t -= 1.0f;
			return t * t * (2.0f * t + 1.0f) + 1.0f;
		}
	}

	public AnimaHelper(View view, int posi) {
		this.animaView = view;
		this.position = posi;
		view.setTag(posi);
	}

	public void startAni(int width) {
		this.animaX = width;
		ObjectAnimator mAnimation = ObjectAnimator.ofFloat(animaView,
				"translationX", 0, width).setDuration(200);
		mAnimation.start();
	}

	public void resaume() {
		ObjectAnimator mAnimation = ObjectAnimator.ofFloat(animaView,
				"translationX", animaX, 0).setDuration(400);
		mAnimation.setInterpolator(new MyOvershoot());
		mAnimation.start();
	}

	public int getPosition() {
		return position;
	}

	public View getAnimaView() {
		return animaView;
	}
}
