/*
 * Stand-in for the Linphone media streamer's video window (org.linphone.mediastream.video): ties a
 * video SurfaceView and a preview SurfaceView to a call, telling its listener when each surface is
 * ready or gone. There is no video here, so nothing is drawn on them.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private SurfaceView video;
    private SurfaceView preview;
    private VideoWindowListener listener;
    private final SurfaceHolder.Callback videoCallback;
    private final SurfaceHolder.Callback previewCallback;

    public AndroidVideoWindowImpl(final SurfaceView video, final SurfaceView preview, VideoWindowListener windowListener) {
        this.video = video;
        this.preview = preview;
        this.listener = windowListener;
        videoCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (listener != null) {
                    listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, video);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        };
        previewCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (listener != null) {
                    listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, preview);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        };
        if (video != null) {
            video.getHolder().addCallback(videoCallback);
        }
        if (preview != null) {
            preview.getHolder().addCallback(previewCallback);
        }
    }

    /** Stops watching the surfaces. */
    public void release() {
        if (video != null) {
            video.getHolder().removeCallback(videoCallback);
        }
        if (preview != null) {
            preview.getHolder().removeCallback(previewCallback);
        }
        video = null;
        preview = null;
        listener = null;
    }
}
