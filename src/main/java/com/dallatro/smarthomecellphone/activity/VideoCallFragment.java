/*
 * Shows the remote video and the local camera preview of a SIP call and lets the user zoom the
 * remote image. onCreateView wires both surfaces into an AndroidVideoWindowImpl, whose callbacks
 * hand them to the Linphone core as they are created or destroyed. onResume attaches the window
 * and builds the gesture detectors, onPause detaches it, and onDestroy releases everything. Pinch,
 * double tap and scroll all update zoomFactor and the zoom center, and each change is applied
 * through zoomVideo on the current call. The host must be a CallIncomingActivity, which receives
 * this fragment in onAttach.
 */
package com.dallatro.smarthomecellphone.activity;

import android.app.Activity;
import android.app.Fragment;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dallatro.smarthomecellphone.R;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipCoreUtils;
import com.sipphone.sdk.compatibility.Compatibility;
import com.sipphone.sdk.compatibility.CompatibilityScaleGestureDetector;
import com.sipphone.sdk.compatibility.CompatibilityScaleGestureListener;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

/**
 * This class defines the video call fragment that is displayed when in video call
 */
public class VideoCallFragment extends Fragment implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, CompatibilityScaleGestureListener {
	private SurfaceView preview;
	private SurfaceView video;
	/**
	 * Set in onAttach and cleared in onDestroy; it is also the context used to build the gesture
	 * detectors.
	 */
	private CallIncomingActivity mVideoCallActivity;
	private float zoomFactor = 1;
	/**
	 * Zoom center as fractions of the image, kept within 0 to 1 by onScroll; resetZoom sets both
	 * to 0.5.
	 */
	private float zoomCenterX, zoomCenterY;
	private GestureDetector mGestureDetector;
	private CompatibilityScaleGestureDetector mScaleDetector;
	private AndroidVideoWindowImpl androidVideoWindowImpl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.video, container, false);

		video = (SurfaceView) view.findViewById(R.id.videoSurface);
		
		preview = (SurfaceView) view.findViewById(R.id.videoCaptureSurface);
		// Push buffers is the surface type the camera preview needs on older Android versions.
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		configureSurfaces(video, preview);
		androidVideoWindowImpl =  new AndroidVideoWindowImpl(video, preview, new AndroidVideoWindowImpl.VideoWindowListener() {

			public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {

				SipCoreManager.getLc().setVideoWindow(vw);
                // The window may hand back a different surface, so the field follows it.
                VideoCallFragment.this.video = surface;

			}

			public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				LinphoneCore lc = SipCoreManager.getLc();
				if (lc!=null) {
					lc.setVideoWindow(null);
				}
			}

			public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
				preview = surface;
				SipCoreManager.getLc().setPreviewWindow(preview);
			}

			public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				SipCoreManager.getLc().setPreviewWindow(null);
			}
		});
		
		video.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch goes to the scale detector, when the platform provides one, and to
				// the gesture detector. Returning true keeps the rest of the gesture coming to
				// this view.
				if (mScaleDetector!=null) mScaleDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);
				if (mVideoCallActivity != null){
				}
				return true;
			}
		});
		return view;
	}
	
	private void configureSurfaces(SurfaceView video, SurfaceView preview) {
		video.setZOrderOnTop(false);
		// The preview is stacked above the video so the self-view is drawn over the remote image.
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true); // Needed to be able to display control layout over
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast requires a CallIncomingActivity host; any other activity throws
		// ClassCastException here.
		mVideoCallActivity = (CallIncomingActivity) activity;
		if (mVideoCallActivity != null) {
			mVideoCallActivity.setVideoFragment(this);
		}
	}
 
	@Override
	public void onResume() {
		super.onResume();

		// The cast assumes the layout's video surface is a GLSurfaceView, whose renderer is
		// resumed and paused along with the fragment.
		if (video != null) {
			((GLSurfaceView) video).onResume();
		}
		
		if (androidVideoWindowImpl != null) {
			// Locking the window object keeps setting and clearing it from overlapping with other
			// code synchronized on the same object.
			synchronized (androidVideoWindowImpl) {
				SipCoreManager.getLc().setVideoWindow(androidVideoWindowImpl);
			}
		}
		// Detectors are rebuilt on each resume from the activity stored in onAttach.
		mGestureDetector = new GestureDetector(mVideoCallActivity, this);
		mScaleDetector = Compatibility.getScaleGestureDetector(mVideoCallActivity, this);
	}
	
	@Override
    public void onPause() {
    	// The window is detached before the GL view pauses, the reverse of the order used in
    	// onResume.
    	if (androidVideoWindowImpl != null) {
			synchronized (androidVideoWindowImpl) {
				SipCoreManager.getLc().setVideoWindow(null);
			}
		}

		if (video != null) {
			((GLSurfaceView) video).onPause();
		}

		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// References are dropped and the window released so the destroyed views and the activity
		// are not held.
		mVideoCallActivity = null;
		preview = null;

		if (video != null) {
			video.setOnTouchListener(null);
			video = null;
		}

		if (androidVideoWindowImpl != null) {
			androidVideoWindowImpl.release();
			androidVideoWindowImpl = null;
		}
		
		if (mGestureDetector != null) {
			mGestureDetector.setOnDoubleTapListener(null);
			mGestureDetector = null;
		}
        if (mScaleDetector != null) {
            mScaleDetector.destroy();
            mScaleDetector = null;
        }
		super.onDestroy();
	}
	
	@Override
	public boolean onScale(CompatibilityScaleGestureDetector detector) {
		zoomFactor *= detector.getScaleFactor();
		// The limit is the larger of height over three quarters of width and width over three
		// quarters of height, with w*3/4 computed in integers. Example: a 1080x1920 view gives
		// 1920/810 ≈ 2.37 and 1080/1440 = 0.75, so zoomFactor is clamped to the range 0.1 to 2.37.
		float zoomLimitWidth = (float) video.getHeight() / (float) (video.getWidth()*3/4);
		float zoomLimitHeight = (float) video.getWidth() / (float) (video.getHeight()*3/4);
		zoomFactor = Math.max(0.1f,Math.min(zoomFactor, Math.max(zoomLimitWidth, zoomLimitHeight)));
		boolean result = false;

		LinphoneCall call = SipCoreManager.getLc().getCurrentCall();
		// Without a current call the new factor is stored but not applied, and false is returned.
		if(call != null){
			call.zoomVideo(zoomFactor, zoomCenterX, zoomCenterY);
			result = true;
		}

		return result;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
        boolean result = false;
        if(SipCoreUtils.isCallEstablished(SipCoreManager.getLc().getCurrentCall())){
            // Double tap toggles the zoom. From exactly 1 it jumps to the same maximum that
            // onScale allows; from any other factor it returns to 1, centered at 0.5.
            if (zoomFactor == 1) {
                float zoomHeight = (float) video.getHeight() / (float) (video.getWidth()*3/4);
                float zoomWidth = (float) video.getWidth() / (float) (video.getHeight()*3/4);
                zoomFactor = Math.max(zoomHeight, zoomWidth);
            }else{
                resetZoom();
            }

            SipCoreManager.getLc().getCurrentCall().zoomVideo(zoomFactor, zoomCenterX, zoomCenterY);
            result = true;
        }
       
        return result;
	}

	private void resetZoom() {
		zoomFactor = 1;
		zoomCenterY = zoomCenterX = 0.5f;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean result = false;
		
		// Panning works only when zoomed in. Each scroll event moves the center by 0.01 per axis
		// in the direction of the distance's sign, with Y inverted relative to X. The clamps below
		// catch float overshoot, so 0.995 + 0.01 becomes 1.
		if (SipCoreUtils.isCallEstablished(SipCoreManager.getLc().getCurrentCall())
				&& zoomFactor > 1) {

			double incrementX = 0.01;
			double incrementY = incrementX;

			if (distanceX > 0 && zoomCenterX < 1) {
				zoomCenterX += incrementX;
			} else if (distanceX < 0 && zoomCenterX > 0){
				zoomCenterX -= incrementX;
			}

			if (distanceY < 0 && zoomCenterY < 1) {
				zoomCenterY += incrementY;
			} else if (distanceY > 0 && zoomCenterY > 0){
				zoomCenterY -= incrementY;
			}

			if ( zoomCenterX > 1){ zoomCenterX = 1;}
			if ( zoomCenterX < 0){ zoomCenterX = 0;}
			if ( zoomCenterY > 1){ zoomCenterY = 1;}
			if ( zoomCenterY < 0){ zoomCenterY = 0;}

			SipCoreManager.getLc().getCurrentCall().zoomVideo(zoomFactor, zoomCenterX, zoomCenterY);
			result = true;
		}
		return result;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
