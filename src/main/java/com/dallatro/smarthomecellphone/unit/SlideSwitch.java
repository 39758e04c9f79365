/*
 * Draws a sliding on/off switch whose thumb is dragged or tapped between two end offsets, with the
 * on colour fading in over a grey track as the thumb moves right. onMeasure fixes the size and
 * calls resetPositions, which derives the offset range and parks the thumb at the end that matches
 * checked. onTouchEvent moves the thumb during a drag and, on release, calls animateTo. animateTo
 * steps the thumb on a background thread, sets checked and tells the SlideListener through a
 * Handler. thumbX, alpha, lastX and checked are shared by touch handling, that thread and onDraw.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dallatro.smarthomecellphone.R;

public class SlideSwitch extends View {

	public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.slideswitch);

		onColor = typedArray.getColor(0, DEFAULT_COLOR);
		checked = typedArray.getBoolean(1, false);
		shapeType = typedArray.getInt(2, 2); // 1
												// 长方形
												// 2圆角矩形

		typedArray.recycle();

	}

	private static final int DEFAULT_COLOR = Color.parseColor("#1590e9");

	// 状态 true打开 false 关闭
	private boolean checked;
	// 开关整体位置
	private Rect trackRect;
	// 圆形位置
	private Rect thumbRect;
	// 圆点初始位置
	private int lastX = 3, offsetX = 0;
	private int downX, moveX;
	// 最小坐标和最大坐标
	private int minOffset, maxOffset;

	private int thumbX;

	private int alpha;

	private SlideListener slideListener = null;
	// 打开状态下的颜色
	private int onColor;

	private Paint paint = new Paint();

	// shapeType 1长方形2半圆形
	private int shapeType;

	public interface SlideListener {
		void onSwitchOff();

		void onSwitchOn();
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public SlideSwitch(Context context) {
		this(context, null);

	}

	/**
	 * 初始化圆的位置
	 */
	private void resetPositions() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		trackRect = new Rect(0, 0, width, height);

		// 小球初始位置
		minOffset = 3;
		// The rounded thumb is a square of side height - 6, so width 280 and height 140 give
		// maxOffset 280 - 134 - 3 = 143, leaving 3 px at the right as at the left; the rectangle
		// thumb is half the width wide.
		if (shapeType == 1) {
			maxOffset = width / 2;
		} else {
			maxOffset = width - (height - 6) - 3; // 最大位移
		}

		if (checked) {
			thumbX = maxOffset;
			alpha = 255;
		} else {
			thumbX = minOffset;
			alpha = 0;
		}
		lastX = thumbX;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = measureDimension(280, widthMeasureSpec);
		int height = measureDimension(140, heightMeasureSpec);
		// A rounded switch narrower than its height is widened to twice the height, e.g. height
		// 140 forces width 280, so the thumb has room to travel.
		if (shapeType == 2 && width < height) {
			width = height * 2;
		}

		setMeasuredDimension(width, height);

		resetPositions();

	}

	public int measureDimension(int defaultSize, int measureSpec) {
		int result = defaultSize;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(defaultSize, specSize);
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shapeType == 1) {
			// 轨道矩形
			paint.setColor(Color.GRAY);
			// The on colour is painted over the grey track at the current alpha, so the track
			// blends toward onColor as the thumb moves right.
			canvas.drawRect(trackRect, paint);
			paint.setColor(onColor);
			paint.setAlpha(alpha);
			canvas.drawRect(trackRect, paint);
			// 小圆位置
			thumbRect = new Rect(thumbX, 3, thumbX
					+ (getMeasuredWidth() / 2) - 3, getMeasuredHeight()
					- 3);
			// 小圆的颜色
			paint.setColor(Color.WHITE);
			canvas.drawRect(thumbRect, paint);
		} else {
			// 半径
			int radius = (int) (trackRect.height() / 1.8) - 3;
			// 轨道矩形
			paint.setColor(Color.GRAY);
			// Height 140 gives a corner radius of 77 - 3 = 74, which rounds both the track and the
			// square thumb.
			RectF rectf = new RectF(trackRect);
			canvas.drawRoundRect(rectf, radius, radius, paint);
			paint.setColor(onColor);
			paint.setAlpha(alpha);
			rectf = new RectF(trackRect);
			canvas.drawRoundRect(rectf, radius, radius, paint);
			// 小圆位置
			thumbRect = new Rect(thumbX, 3, thumbX
					+ trackRect.height() - 6, trackRect.height()
					- 3);
			// 小圆的颜色
			paint.setColor(Color.WHITE);
			rectf = new RectF(thumbRect);
			canvas.drawRoundRect(rectf, radius, radius, paint);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) event.getRawX();
			// The drag distance is added to the resting position and clamped; with maxOffset 143 a
			// position of 71 gives alpha 71 * 255 / 143 = 126.
			offsetX = moveX - downX;
			int X = offsetX + lastX;
			if (X > maxOffset) {
				X = maxOffset;
			}
			if (X < minOffset) {
				X = minOffset;
			}
			if (X >= minOffset && X <= maxOffset) {
				thumbX = X;
				alpha = (int) ((X * 255f) / maxOffset);
				invalidateView();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The side is chosen by whether the thumb passed half of maxOffset: with 143 the half
			// is 71, so a thumb at 72 goes on and one at 71 goes off.
			int upOffset = (int) (event.getRawX() - downX);
			lastX = thumbX;
			boolean isright;
			isright = (lastX > maxOffset / 2);
			// a tap without dragging toggles the state
			if (Math.abs(upOffset) < 3) {
				isright = !isright;
			}

			animateTo(isright);

			break;
		}
		return true;
	}

	// UI线程中刷新View
	private void invalidateView() {
		// invalidate is only allowed on the UI thread, so calls from the animateTo thread go
		// through postInvalidate.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void setSlideListener(SlideListener listener) {
		slideListener = listener;
	}

	public void animateTo(final boolean animate) {

		// A Handler built without a Looper binds to the calling thread's Looper, so when animateTo
		// runs from onTouchEvent the listener is called on the UI thread; message 1 means on, any
		// other off.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					slideListener.onSwitchOn();
				} else {
					slideListener.onSwitchOff();
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 右移
				if (animate) {
					// The thumb moves 3 px every 3 ms, so going from 3 to 143 takes 47 steps; the
					// assignments after the loop then set the exact end values.
					while (thumbX <= maxOffset) {
						alpha = (int) ((thumbX * 255f) / maxOffset);
						invalidateView();
						thumbX += 3;
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					alpha = 255;
					thumbX = maxOffset;
					checked = true;
					// 回调
					if (slideListener != null) {
						handler.sendEmptyMessage(1);
					}
					lastX = maxOffset;
				} else { // 左移
					while (thumbX >= minOffset) {
						alpha = (int) ((thumbX * 255f) / maxOffset);
						invalidateView();
						thumbX -= 3;
						try {
							Thread.sleep(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					alpha = 0;
					thumbX = minOffset;
					checked = false;
					// 回调
					if (slideListener != null) {
						handler.sendEmptyMessage(0);
					}
					lastX = minOffset;
				}
			}
		}).start();
	}

	// 设置状态true 打开 false 关闭
	public void setState(boolean checked) {
		// Moves the thumb to the matching end at once, with no animation and no listener call.
		this.checked = checked;
		resetPositions();
		invalidateView();
	}
	
	public void setShapeType(int shapeType){
		this.shapeType = shapeType;
	}

}
