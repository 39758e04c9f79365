/*
 * Scales an image down on touch and back on release, and reports a tap through ClickCallback.
 * onTouchEvent runs the gesture: a down shrinks the view, a move that strays too far restores it
 * and returns the gesture to the parent, and an up not cancelled that way restores it and posts
 * the callback. The animating flag carries that cancellation from move to up.
 */
package com.dallatro.smarthomecellphone.unit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 自定义ImageView控件
 * 
 * 点击图片后出现相应的动画，并触发一些相应的事件。
 * 
 */
public class AnimatedImageView extends ImageView {

	private ClickCallback clickCallback;
	private int downX; // 屏幕按下时的X坐标
	private int downY; // 屏幕按下时的Y坐标
	private boolean animating; // 是否是动画中
	private AnimatorSet pressAnimator;
	private AnimatorSet releaseAnimator;
	private long lastClickTime;

	protected AnimatedImageView(Context context) {
		super(context);
		// A press shrinks the image a little; the release brings it back.
		pressAnimator = new AnimatorSet();
		pressAnimator.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.9f), ObjectAnimator.ofFloat(this, "scaleY", 0.9f));
		releaseAnimator = new AnimatorSet();
		releaseAnimator.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f), ObjectAnimator.ofFloat(this, "scaleY", 1f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// 触屏事件按下时
		case MotionEvent.ACTION_DOWN:
			// A down within 500 ms of the last accepted one is swallowed without animating.
			if (isRapidClick()) {
				return true;
			}
			// Keeps the parent from taking over the gesture while the press is live; this is
			// released again once the finger strays.
			getParent().requestDisallowInterceptTouchEvent(true);
			downX = (int) event.getX();
			downY = (int) event.getY();
			// Cleared so the coming up counts as a click unless a move cancels it first.
			animating = false;
			post(new Runnable() {
				@Override
				public void run() {
					pressAnimator.start();
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			int currentMoveX = (int) event.getX();
			int currentMoveY = (int) event.getY();
			int disXAbs = Math.abs(currentMoveX);
			int disX = disXAbs - downX;
			int disY = Math.abs(currentMoveY) - downY;
			// The horizontal limit is the distance from the down point to the edge the finger is
			// heading for. With width 200 and density 1, a down at x=50 and a move to x=191 give
			// disX 141 against 150-10, so the press is cancelled.
			int threshold = disX > 0 ? getWidth() - downX : downX;
			if (Math.abs(disY) > dpToPx(10) || Math.abs(disX) >= threshold - dpToPx(10)) {
				if (animating) {
					return false;
				}
				getParent().requestDisallowInterceptTouchEvent(false);
				animating = true;
				post(new Runnable() {
					@Override
					public void run() {
						releaseAnimator.start();
					}
				});

			}
			break;
		case MotionEvent.ACTION_UP:
			if (!animating) {
				animating = true;
				post(new Runnable() {
					@Override
					public void run() {
						releaseAnimator.start();
					}
				});
				post(new Runnable() {
					@Override
					public void run() {
						if (clickCallback != null)
							clickCallback.onClick(AnimatedImageView.this);
					}
				});
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void setOnClickListener(ClickCallback listener) {
		clickCallback = listener;
	}

	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		int px = (int) (dp * density + 0.5f);
		return px;
	}

	public boolean isRapidClick() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < 500) {
			return true;
		} else {
			lastClickTime = currentTime;
			return false;
		}
	}

	/**
	 * 点击回调接口。
	 */
	public interface ClickCallback {
		void onClick(View imageView);
	}

}
