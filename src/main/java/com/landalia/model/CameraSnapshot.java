/*
 * Device entry that also drives a preview image. Callers pass a bitmap or a drawable resource id,
 * and the update is posted to a handler bound to the looper of the thread that created the object.
 * That handler then sets the attached ImageView and hides the progress bar. Bitmaps pass through
 * an optional flip chosen by reversal before display. lastBitmap and the empty flag record what
 * has been shown so far. The other fields are the device's connection details and naming, with
 * plain getters and setters.
 */
package com.landalia.model;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Class of device.
 *
 */
public class CameraSnapshot extends Contact {

    private String account;
    private String password;
    private String extra;

    private ImageView imageView;
    private ProgressBar progressBar;
    private String hint = "";
    /**
     * Starts true and turns false once a bitmap reaches the ImageView, or once any resource
     * message arrives, even with no ImageView attached.
     */
    private boolean empty = true;

    /**
     * Holds the bitmap after the reversal transform, not the one passed to showBitmap.
     */
    private Bitmap lastBitmap = null;
    private String model;
    private String address;
    private String name;
    private int channel;
    private int reversal;

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Callable from any thread; the bitmap is applied later on the handler's thread, and a null
     * bitmap is ignored there.
     */
    public void showBitmap(Bitmap bitmap) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = bitmap;
        message.sendToTarget();
    }

    /**
     * resId is boxed to Integer in msg.obj, and the handler unboxes it.
     */
    public void showResource(int resId) {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.obj = resId;
        message.sendToTarget();
    }

    /**
     * Builds a 3D rotation matrix with android.graphics.Camera, rotating about Y then X, and
     * redraws bm through it with filtering into a new bitmap. A 180-degree turn on one axis
     * mirrors the image; 180 on both axes turns it upside down. Returns null for a null bm.
     */
    public Bitmap rotateBitmap(Bitmap bm, float x, float y) {
        Bitmap rotated = null;
        if (bm != null) {
            Matrix matrix = new Matrix();
            Camera camera = new Camera();
            camera.save();
            camera.rotateY(y);
            camera.rotateX(x);
            camera.getMatrix(matrix);
            camera.restore();
            rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                    true);
        }
        return rotated;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    if (msg.obj != null) {
                        Bitmap bmp = (Bitmap) msg.obj;


                        if (imageView != null) {
                            // model is compared directly, so it must be set before a bitmap is
                            // shown with an image view attached. The comparison only controls the
                            // log line.
                            if (!model.equals("SOLA-S5030-M"))
                                Log.i("Camera", "reversal:" + reversal);


                            // Values other than 1, 2 and 3, including the default 0, leave the
                            // bitmap unchanged.
                            switch (reversal) {
                                case 1: //【上下翻转】
                                    bmp = rotateBitmap(bmp, 180, 0);
                                    break;
                                case 2: //【左右翻转】
                                    bmp = rotateBitmap(bmp, 0, 180);
                                    break;
                                case 3: //【180度旋转】
                                    bmp = rotateBitmap(bmp, 180, 180);
                                    break;
                            }

                            if (bmp != null) {
                                imageView.setImageBitmap(bmp);
                                lastBitmap = bmp;
                                empty = false;
                            }
                        } else {
                            System.out.println("没有图片");
                        }

                        // The progress bar is hidden even when no image view is attached.
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                    break;

                case 2:

                    if (msg.obj != null) {
                        int bmp = (Integer) msg.obj;

                        if (imageView != null) {
                            imageView.setImageResource(bmp);
                        } else {
                            System.out.println("没有图片");
                        }

                        empty = false;

                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    public CameraSnapshot() {

    }

    public CameraSnapshot(boolean autoRotate) {
        // Stored only here and reported by isAutoRotate.
        this.autoRotate = autoRotate;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setReversal(int reversal) {
        this.reversal = reversal;
    }

    private boolean autoRotate;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

}
