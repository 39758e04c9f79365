/*
 * Shows an 80 by 80 pixel overlay window that the user can drag and tap. show inflates
 * traffic_view, attaches a touch listener and adds the view to the window manager. Drags move the
 * window through updatePosition and are told apart from taps by a 10-pixel threshold. The last
 * position stays in windowX and windowY, so a later show opens the window where it was left, and
 * isShowing guards addView and removeView.
 */
package com.dallatro.smarthomecellphone.alterwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.util.Logger;

public class TrafficFloatView  extends View {

	 private WindowManager windowManager;

	 WindowManager.LayoutParams layoutParams;
	     private boolean isShowing;

	     private int statusBarHeight;
	     private float rawX;
	     private float rawY;
	     private float touchOffsetX;
	     private float touchOffsetY;
	     private int windowX;
	     private int windowY;

	     Context context;

	     private float touchDownRawX;
	     private float touchDownRawY;


	     public View contentView;
		private View.OnClickListener clickListener;

	     public TrafficFloatView(Context context) {
	         super(context);
	         this.context = context;
	         this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	         // The status bar height comes from the platform dimen resource; if that resource is
	         // absent, the height stays 0 and no offset is applied.
	         int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	         if (resId > 0) {
	             this.statusBarHeight = context.getResources().getDimensionPixelSize(resId);
	         }
	     }

		public void show() {

	         layoutParams = new WindowManager.LayoutParams();
	         layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	         layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	         layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	         layoutParams.x = windowX;
	         // The stored position is in raw screen coordinates, so the status bar height is
	         // subtracted to turn it into the window's y.
	         layoutParams.y = windowY - this.statusBarHeight;
	         layoutParams.width = 80;
	         layoutParams.height = 80;
	         layoutParams.format = PixelFormat.TRANSLUCENT;

	         // A new view is inflated on each call, which is why the click listener is applied
	         // again at the end.
	         contentView = LayoutInflater.from(context).inflate(
	                R.layout.traffic_view, null);

	         contentView.setOnTouchListener(new OnTouchListener() {

	             @Override
	             public boolean onTouch(View v, MotionEvent event) {
	                 rawX = event.getRawX();
	                 rawY = event.getRawY();

	                 // true when the finger moved, so the click listener is not fired
	                 boolean isDrag = false;
	                 switch (event.getAction()) {
	                 case MotionEvent.ACTION_DOWN:
	                     touchDownRawX = event.getRawX();
	                     touchDownRawY = event.getRawY();

	                     // The finger's offset inside the view is kept, so the window moves
	                     // without jumping its corner under the finger.
	                     touchOffsetX = event.getX();
	                     touchOffsetY = event.getY();
	                     Log.v("ACTION_DOWN.getX()", "" + event.getRawX());
	                     Log.v("ACTION_DOWN.getX()", "" + event.getRawY());
	                     break;

	                 case MotionEvent.ACTION_MOVE:
	                     updatePosition();
	                     break;

	                 case MotionEvent.ACTION_CANCEL:
	                 case MotionEvent.ACTION_UP:
	                     Log.v("ACTION_UP.getX()", "" + event.getRawX());
	                     Log.v("ACTION_UP.getX()", "" + event.getRawY());

	                     touchOffsetX = touchOffsetY = 0;

	                     float diff = touchDownRawX - event.getRawX();
	                     float diffY = touchDownRawY - event.getRawY();
	                     // A move under 10 pixels on both axes counts as a tap. Down at (200,300)
	                     // and up at (205,308) gives -5 and -8, so false is returned and the
	                     // view's click handling runs. Up at (230,300) gives -30, so true is
	                     // returned and the event is consumed.
	                     if (diff > -10 && diff < 10 && diffY < 10 && diffY > -10) {
	                         break;
	                     }
	                         isDrag = true;

	                     break;
	                 default:
	                     break;
	                 }

	                 // ACTION_DOWN and ACTION_MOVE return false, so the view's own touch handling
	                 // still sees the gesture.
	                 return isDrag;
	             }
	         });

	         Logger.logInfo("isShow==", "mWManger="+windowManager+"/isShow=="+isShowing);

	         if (windowManager != null && !isShowing) {
		         contentView.setVisibility(View.VISIBLE);
		         windowManager.addView(contentView,
		                 layoutParams);
		         this.isShowing = true;

		         Logger.logInfo("addView==", "mWManger="+windowManager+"/isShow=="+isShowing);
	         }

	         // Applies a listener that was set through setViewOnClickListener before show to the
	         // newly inflated view.
	         if (this.clickListener != null) {
	             contentView.setOnClickListener(clickListener);
	         }
	     }



	     /** removes the window that show() added; the service calls it when it is destroyed */
	     public void hide() {
	         if (windowManager != null && isShowing) {
	             windowManager.removeView(contentView);
	             isShowing = false;
	         }
	     }

	     public void setViewOnClickListener(View.OnClickListener listener) {
	         this.clickListener = listener;
	         if (this.contentView != null) {
	             this.contentView.setOnClickListener(listener);
	         }
	     }

	     public void updatePosition() {
	         if (this.isShowing) {
	             // Uses the raw touch from the latest event minus the in-view offset. A raw point
	             // of (300, 400) with an offset of (20, 30) and a 50-pixel status bar gives x 280
	             // and layout y 320.
	             windowX = (int) (rawX - touchOffsetX);
	             windowY = (int) (rawY - touchOffsetY);
	             Log.v("topHeight", ""+statusBarHeight);
	             layoutParams.x = windowX;
	             layoutParams.y = windowY - statusBarHeight;
	             windowManager.updateViewLayout(contentView,
	                     layoutParams);
	         }
	     }
}
