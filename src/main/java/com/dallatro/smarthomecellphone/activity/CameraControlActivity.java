/*
 * Drives one network camera: it shows the live picture, pans the camera by swipes and buttons,
 * flips the image, saves snapshots and embeds a child activity in the lower panel. Setup parses
 * the intent's camera JSON into a CameraModel, then binds views and sizes the layout. Each
 * onResume starts a frame thread, either an MJPEG stream reader for the SOLA-S5030-M model or a
 * snapshot poller for other models. The threads pass bitmaps to the model and stop once running
 * goes false or session moves on. Camera commands are plain HTTP GETs sent from short-lived
 * threads through sendGet, and saved-image results reach the user through the handler's message
 * codes.
 */
package com.dallatro.smarthomecellphone.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.alterwindow.AlterWindowService;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.dialog.SendDataDialog;
import com.dallatro.smarthomecellphone.model.CameraModel;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.HeaderBar;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.unit.VersionUtil;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.sdk.login.RequestManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar buttons, and uses the ActivityGroup's local
 * activity manager to host a child activity inside the lower panel.
 */
@SuppressLint("NewApi")
public class CameraControlActivity extends ActivityGroup implements View.OnClickListener {
    private final String TAG = "CameraControlActivity";
    private CameraModel cameraDevice;
    /**
     * Raw JSON from the "camera" intent extra; loadCameraFromIntent copies its fields into
     * cameraDevice.
     */
    private JSONObject cameraJson;
    /**
     * One map shared by sendCameraCommand and disposeCamera; each call overwrites its "msg" entry
     * with a fresh Message before sending.
     */
    private HashMap<String, Object> requestParams;
    private RequestManager httpHelper;
    private ImageView upArrow, downArrow, leftArrow, rightArrow, stopButton, cameraImage;
    private ProgressBar progressBar;
    private String direction = "";
    private LinearLayout imgLayout, eleLayout, bottomLayout;
    private int imgHeight;//图片高度
    /**
     * Both listeners are static, so the last one registered through the static setters is the one
     * the img_edit button calls, whichever instance is showing.
     */
    private static Callbacks.EventCallback photoListener;
    private static Callbacks.ActionCallback deleteListener;
    private SysApplication app;
    private SendDataDialog loadingDialog;
    /**
     * Read from AppPreferences in loadCameraFromIntent and again on every resume; it picks the
     * "home" or "public" URL in the control_back_result reply.
     */
    private boolean useHomeAddress = true;
    private String username = "";
    private String serverUrl = "";
    /**
     * Loop condition for both frame threads: set true in onResume and false in onStop and
     * onDestroy.
     */
    private boolean running = false;
    /**
     * Incremented on every resume. Each frame thread copies it when constructed and exits once it
     * differs, so a new resume retires older threads even if running never went false.
     */
    private volatile int session = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initLayout, because initLayout hands cameraImage and
        // progressBar to the model and resizes layouts that initViews looks up.
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_camera_control);
        app = (SysApplication) getApplication();
        app.initCrashHandler();
        app.addActivity(this);
        if (loadCameraFromIntent()) {

        }
        // The header shows an empty room name and the camera name, or blank text when the intent
        // held no usable camera.
        if (cameraDevice != null) {
            new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts("", cameraDevice.getName());
        } else {
            new HeaderBar(this, R.id.tv_room_name, R.id.tv_ele_name).setTexts("", "");
        }
        loadingDialog = new SendDataDialog(CameraControlActivity.this, false, "camera");
        httpHelper = RequestManager.getInstance(this);
        requestParams = new HashMap<String, Object>();
        initViews();
        initLayout();
        // When app.count is 2, onResume starts no frame thread and this dialog shows the
        // camera_noimg_in_tcpremote message instead of a picture.
        if (app.count == 2) {
            CustomAlertDialog dialog = new CustomAlertDialog(CameraControlActivity.this).createView();
            dialog.setMessage(getResources().getString(R.string.camera_noimg_in_tcpremote)).show();
        }
    }

    /**
     * It is set in onPause and onStop and never reset to false, so every resume after the first
     * counts as a return from pause.
     */
    private boolean paused = false;//增加onPause 引起 onresume 时的摄像头起用时用

    @Override
    protected void onResume() {
        super.onResume();
        // On a return from pause, the control request is sent again to balance the disposeCamera
        // call that onPause made under the same version check.
        if (paused && cameraDevice != null && VersionUtil.compareAppVersion(this) > 0) {
            sendCameraCommand(cameraDevice.getDeviceId());
        }
        // Reread on each resume, so a login-mode change made elsewhere applies before the
        // control_back_result reply picks its URL.
        useHomeAddress = AppPreferences.getLastLoginModel(this);
        if (AppPreferences.isMenuShowing(CameraControlActivity.this)) {
            startService(new Intent(this, AlterWindowService.class));
        }
        running = true;
        // Bumping the session before starting new threads makes any thread from an earlier resume
        // leave its loop at its next check.
        session++;
        if (cameraDevice != null) {
            // SOLA-S5030-M cameras stream MJPEG and report flip state from the device. Other
            // models are polled for snapshots and take their flip state from the stored Reversal
            // value.
            if (cameraDevice.getPid().equals("SOLA-S5030-M")) {
                if (app.count != 2) {
                    new MjpegStreamThread(cameraDevice).start();
                }
                fetchCameraParams();
            } else {
                flipState = cameraDevice.getReversal();
                if (app.count != 2) {
                    new SnapshotThread(cameraDevice).start();
                }
                updateFlipIcons();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing running stops both frame threads at their next loop check, at most one frame or
        // one 500 ms sleep later.
        running = false;
        app.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Asks the server for control of camera id on device devId. The Message carries code 12345,
     * and that handler case closes the activity unless the reply confirms control.
     */
    public void sendCameraCommand(final int id) {
        Log.i("老版==", "cameraCtlApply");
        final Message msg = handler.obtainMessage();
        msg.what = 12345;
        requestParams.put("msg", msg);
        // The device id comes from the JSON "devId" field, stored through setRtspUrl.
        String url = "cameraCtlApply?cid=" + id + "&devId=" + cameraDevice.getRtspUrl();
        httpHelper.sendRequest(url, requestParams, null);
    }

    @Override
    protected void onPause() {
        // Marks the pause so onResume resends the control request, and stops the floating-window
        // service that onResume may have started.
        paused = true;
        stopService(new Intent(this, AlterWindowService.class));
        // Control is released only when compareAppVersion is positive, the same condition onResume
        // checks before asking for control again.
        if (VersionUtil.compareAppVersion(this) > 0) {
            disposeCamera();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frame threads stop here even though session stays the same; onResume will bump it and
        // start fresh threads.
        running = false;
        paused = true;
    }

    /**
     * Tells the server to release the device. Its Message uses code 11, which matches no case in
     * the handler, so any reply passes through the switch without effect.
     */
    private void disposeCamera() {
        final Message msg = handler.obtainMessage();
        msg.what = 11;
        requestParams.put("msg", msg);
        String url = "cameraCtlDispose?devId=" + cameraDevice.getRtspUrl();
        httpHelper.sendRequest(url, requestParams, null);
    }

    /**
     * Returns true only when the "camera" extra parses and every required field is read. On
     * failure cameraDevice may already exist but be only partly filled, since the model is created
     * before the field reads.
     */
    protected boolean loadCameraFromIntent() {
        boolean valid = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            try {
                cameraJson = new JSONObject(intent.getStringExtra("camera"));
                Log.i("旧版摄像头CameControl..", "id==" + cameraJson.opt("ID"));
            } catch (JSONException e) {
                e.printStackTrace();
                return valid;
            }
            if (cameraJson != null) {
                useHomeAddress = AppPreferences.getLastLoginModel(this);
                // The model is built with the current login mode, and isHoming later decides
                // whether URLs use the home or the public address.
                cameraDevice = new CameraModel(useHomeAddress);
                try {
                    cameraDevice.setDeviceId(cameraJson.getInt("ID"));
                    cameraDevice.setName(cameraJson.getString("Name"));
                    cameraDevice.setPid(cameraJson.getString("Pid"));
                    String temp = cameraJson.getString("HomeAddress");
                    if (!temp.startsWith("http://")) {
                        temp = "http://" + temp;
                    }
                    cameraDevice.setHomeAddress(temp);
                    cameraDevice.setPublicAddress(cameraJson.getString("PublicAddress"));
                    cameraDevice.setAccount(cameraJson.getString("Account"));
                    cameraDevice.setPassword(cameraJson.getString("Password"));
                    // Reversal and devId are optional; when absent, the model keeps whatever its
                    // own defaults are.
                    if (!cameraJson.isNull("Reversal")) {
                        cameraDevice.setReversal(cameraJson.getInt("Reversal"));
                    }
                    if (!cameraJson.isNull("devId")) {
                        cameraDevice.setRtspUrl(cameraJson.getString("devId"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return valid;
                }
                // Outside home mode, the fixed host name in the public address is replaced by the
                // outward IP from the last login info.
                if (cameraDevice != null && !cameraDevice.isHoming()) {
                    cameraDevice.setPublicAddress(cameraDevice.getPublicAddress().replace(
                            "www.device-cloud.example", AppPreferences.getLastLoginInfo(this).getOutIp()));
                }
                if (cameraDevice == null) {
                    System.out.println("getIntentData camera null");
                }
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Looks up the views and wires the listeners; the arrow and stop images are kept only so they
     * can be flashed by createFadeAnimation.
     */
    public void initViews() {
        cameraImage = (ImageView) findViewById(R.id.img_camera);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.img_ass).setOnClickListener(this);
        findViewById(R.id.img_edit).setOnClickListener(this);
        findViewById(R.id.img_leftright).setOnClickListener(this);
        findViewById(R.id.img_updown).setOnClickListener(this);
        findViewById(R.id.img_fliphorizontal).setOnClickListener(this);
        findViewById(R.id.img_flipvertical).setOnClickListener(this);
        findViewById(R.id.img_screen).setOnClickListener(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(this);
        upArrow = (ImageView) findViewById(R.id.img_up);
        rightArrow = (ImageView) findViewById(R.id.img_right);
        downArrow = (ImageView) findViewById(R.id.img_down);
        leftArrow = (ImageView) findViewById(R.id.img_left);
        stopButton = (ImageView) findViewById(R.id.img_stop);
        // The picture area gets both a touch listener for swipes and a click listener for stop. A
        // plain tap is not consumed by the touch listener, so it reaches the click listener.
        findViewById(R.id.relative_img).setOnTouchListener(createTouchListener());
        findViewById(R.id.relative_img).setOnClickListener(createClickListener());
        imgLayout = (LinearLayout) findViewById(R.id.layout_img);
        eleLayout = (LinearLayout) findViewById(R.id.layout_ele);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        eleLayout.setOnClickListener(new View.OnClickListener() {//防止误点击父类
            @Override
            public void onClick(View v) {
                Log.i("CameraControlActivity", "layoutAdd onClick");

            }
        });
    }

    /**
     * Binds the model to its views, splits the screen between the picture and the lower panel, and
     * loads CameraEleActivity as the first child.
     */
    public void initLayout() {
        username = AppPreferences.getLastLoginInfo(this).getAccount();
        cameraDevice.setImageView(cameraImage);
        cameraDevice.setProgressBar(progressBar);

        // The picture gets a 4:3 area plus 40 dp. For example, with a width of 1080 px and
        // dpToPx(40) returning 120, imgHeight is 810 + 120 = 930.
        imgHeight = ScreenUtil.getScreenWidth(this) * 3 / 4 + DensityUtil.dpToPx(this, 40);
        imgLayout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), imgHeight));
        // The lower panel fills the rest of the screen height and is pinned to the bottom; the
        // img_screen toggle restores this same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this) - imgHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(params);
        listMode = true;
        fullScreen = false;
        startSubActivity(new Intent(this, CameraEleActivity.class), "CameraEleActivity");
    }

    /**
     * listMode true means CameraEleActivity is shown in the panel; it decides what img_ass and
     * img_edit do.
     */
    private boolean listMode = true;
    private int lastMode = 0;
    /**
     * flipState uses bit 1 for a vertical flip and bit 2 for a horizontal flip, so 3 means both
     * flips are on.
     */
    private int flipState = 0;
    private boolean fullScreen = false;

    /**
     * Reads the current flip setting from the camera so the icons and swipe mapping match the
     * device.
     */
    protected void fetchCameraParams() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Credentials go in the query string. Two random numbers make every request URL
                // different.
                String url = cameraDevice.isHoming()
                        ? cameraDevice.getHomeAddress() + "/get_camera_params.cgi?loginuse=" + cameraDevice.getAccount() + "&loginpas=" + cameraDevice.getPassword()
                        + "&" + new Random().nextInt() + "&_=" + new Random().nextInt()
                        : cameraDevice.getPublicAddress() + "/get_camera_params.cgi?loginuse=" + cameraDevice.getAccount() + "&loginpas=" + cameraDevice.getPassword()
                        + "&" + new Random().nextInt() + "&_=" + new Random().nextInt();

                String result = sendGet(url);
                if (result != null && !result.equals("")) {
                    // A reply containing "flip=3;" yields the text "3" between "flip=" and the
                    // next ";", so flipState becomes 3. A match at index 0, a missing ";" or a
                    // value that is not a number leaves flipState unchanged.
                    int index = result.indexOf("flip=");
                    if (index > 0) {
                        int end = result.indexOf(";", index);
                        if (end > 0) {
                            result = result.substring(index + 5, end);
                            System.out.println("result=" + result);
                            try {
                                flipState = Integer.parseInt(result);
                                updateFlipIcons();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * The horizontal icon turns red for states 2 and 3, and the vertical icon for states 1 and 3.
     * For example, state 2 gives a red horizontal icon and a plain vertical one.
     */
    protected void updateFlipIcons() {
        ImageView flipH = (ImageView) findViewById(R.id.img_fliphorizontal);
        ImageView flipV = (ImageView) findViewById(R.id.img_flipvertical);
        if (flipState == 3 || flipState == 2) {
            flipH.setImageResource(R.drawable.editbar_fliphorizontal_red);
        } else {
            flipH.setImageResource(R.drawable.editbar_fliphorizontal);
        }
        if (flipState == 3 || flipState == 1) {
            flipV.setImageResource(R.drawable.editbar_flipvertical_red);
        } else {
            flipV.setImageResource(R.drawable.editbar_flipvertical);
        }
    }

    /**
     * Shows the arrow, plays the show_invisible animation and hides the arrow again when the
     * animation ends. Each call builds a new animation bound to that one view.
     */
    protected Animation createFadeAnimation(final ImageView imageView) {
        Animation scaleAnimation = AnimationUtils.loadAnimation(CameraControlActivity.this, R.anim.show_invisible);
        imageView.setVisibility(View.VISIBLE);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
                System.out.println("动画开始");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.INVISIBLE);
            }
        });
        return scaleAnimation;
    }

    /**
     * The touch-down point is kept between events and compared with the release point to classify
     * a swipe.
     */
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;

    /**
     * Only the release, cancel or outside event decides the gesture; down records the start point
     * and move is ignored.
     */
    protected View.OnTouchListener createTouchListener() {

        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("触摸事件");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:// 超出区域
                        upX = event.getX();
                        upY = event.getY();
                        float absX = 0;
                        float absY = 0;
                        if (upX > downX) {
                            absX = upX - downX;
                        } else {
                            absX = downX - upX;
                        }
                        if (upY > downY) {
                            absY = upY - downY;
                        } else {
                            absY = downY - upY;
                        }
                        // The axis with the larger travel wins, and it must exceed 100 px. For
                        // example, a press at (200,300) released at (50,320) gives absX 150 and
                        // absY 20, which is a leftward swipe.
                        if (absX >= absY && absX > 100) {
                            if (upX > downX) {
                                // On non-S5030 models a horizontal flip (state 2 or 3) swaps left
                                // and right. A vertical flip (state 1 or 3) swaps up and down
                                // below, so the camera moves the way the flipped picture suggests.
                                if (!cameraDevice.getPid().equals("SOLA-S5030-M") && (flipState == 2 || flipState == 3)) {
                                    sendDirection("left");
                                } else {
                                    sendDirection("right");
                                }
                                rightArrow.startAnimation(createFadeAnimation(rightArrow));
                            } else {
                                if (!cameraDevice.getPid().equals("SOLA-S5030-M") && (flipState == 2 || flipState == 3)) {
                                    sendDirection("right");
                                } else {
                                    sendDirection("left");
                                }
                                leftArrow.startAnimation(createFadeAnimation(leftArrow));
                            }
                            // Returning true consumes the release, so a swipe does not also
                            // trigger the click listener's stop command.
                            return true;
                        } else if (absX < absY && absY > 100) {
                            if (upY > downY) {
                                if (!cameraDevice.getPid().equals("SOLA-S5030-M") && (flipState == 1 || flipState == 3)) {
                                    sendDirection("up");
                                } else {
                                    sendDirection("down");
                                }
                                downArrow.startAnimation(createFadeAnimation(downArrow));
                            } else {
                                if (!cameraDevice.getPid().equals("SOLA-S5030-M") && (flipState == 1 || flipState == 3)) {
                                    sendDirection("down");
                                } else {
                                    sendDirection("up");
                                }
                                upArrow.startAnimation(createFadeAnimation(upArrow));
                            }
                            return true;
                        }
                        break;
                }
                // A short movement returns false, so the view goes on to treat the tap as a click
                // and the stop listener runs.
                return false;
            }
        };
    }

    /**
     * A tap stops motion on both axes. The two stop requests go out 10 ms apart, with the sleep
     * taken on the UI thread.
     */
    protected View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击事件");
                sendDirection("leftrightstop");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendDirection("updownstop");
                stopButton.startAnimation(createFadeAnimation(stopButton));
            }
        };
    }

    /**
     * Clears the panel and embeds the decor view of the child activity started under tag. The
     * child receives the camera id, the username and the device id as extras.
     */
    protected void startSubActivity(Intent intent, String tag) {
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        eleLayout.removeAllViews();
        intent.putExtra("cameraId", cameraDevice.getDeviceId());
        intent.putExtra("username", username);
        intent.putExtra("devId", cameraDevice.getRtspUrl());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final View view = getLocalActivityManager().startActivity(tag, intent).getDecorView();
        eleLayout.addView(view);
        eleLayout.setVisibility(View.VISIBLE);
        eleLayout.invalidate();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // Snapshot saving runs off the UI thread, and the loading dialog stays up until the
        // handler receives code 0, 1 or 2 from saveBitmap.
        switch (view.getId()) {
            case R.id.btn_take_picture:
                if (loadingDialog != null) {
                    loadingDialog.showDialog();
                }
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        if (cameraDevice != null) {
                            saveBitmap(cameraDevice.getBitmap());
                        }
                    }
                };
                thread.start();
                break;
            case R.id.img_ass:
                ImageView editView = (ImageView) view;
                ImageView refresh = (ImageView) findViewById(R.id.img_edit);
                // Each press switches the panel between CameraAssActivity and CameraEleActivity,
                // swaps both toolbar icons and flips listMode.
                if (listMode) {
                    startSubActivity(new Intent(this, CameraAssActivity.class), "CameraAssActivity");
                    editView.setImageResource(R.drawable.editbar_list);
                    refresh.setImageResource(R.drawable.editbar_refresh);
                } else {
                    startSubActivity(new Intent(this, CameraEleActivity.class), "CameraEleActivity");
                    editView.setImageResource(R.drawable.editbar_ass);
                    refresh.setImageResource(R.drawable.editbar_delete);
                }
                listMode = !listMode;
                break;
            case R.id.img_edit:
                // With the list shown, img_edit calls the delete listener; otherwise it calls the
                // photo listener. Each call happens only if that listener has been registered.
                if (listMode) {
                    if (deleteListener != null) {
                        deleteListener.onAction();
                        System.out.println("执行删除");
                    }
                } else {
                    if (photoListener != null) {
                        photoListener.onEvent();
                    }
                }
                break;
            case R.id.img_updown:
                direction = "updown";
                sendDirection("updown");
                break;
            case R.id.img_leftright:
                direction = "leftright";
                sendDirection("leftright");
                break;
            case R.id.img_flipvertical:
                System.out.println("img_fliphorizontal:" + flipState);
                // The vertical button toggles bit 1: 0↔1 and 2↔3. For example, state 2 becomes 3,
                // turning the vertical flip on while keeping the horizontal one.
                switch (flipState) {
                    case 0:
                        flipState = 1;
                        break;
                    case 1:
                        flipState = 0;
                        break;
                    case 2:
                        flipState = 3;
                        break;
                    case 3:
                        flipState = 2;
                        break;
                }
                updateFlipIcons();
                // The S5030 applies the flip on the device; other models only store it in the
                // model as Reversal.
                if (cameraDevice.getPid().equals("SOLA-S5030-M")) {
                    sendFlipCommand();
                } else {
                    cameraDevice.setReversal(flipState);
                }
                break;
            case R.id.img_fliphorizontal:
                System.out.println("img_fliphorizontal:" + flipState);
                // The horizontal button toggles bit 2: 0↔2 and 1↔3.
                switch (flipState) {
                    case 0:
                        flipState = 2;
                        break;
                    case 1:
                        flipState = 3;
                        break;
                    case 2:
                        flipState = 0;
                        break;
                    case 3:
                        flipState = 1;
                        break;
                }
                updateFlipIcons();
                if (cameraDevice.getPid().equals("SOLA-S5030-M")) {
                    sendFlipCommand();
                } else {
                    cameraDevice.setReversal(flipState);
                }
                break;
            case R.id.img_screen:
                ImageView fView = (ImageView) view;
                // Switches the lower panel between its normal height and the full screen height,
                // and swaps the toggle icon to match.
                if (fullScreen) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this) - imgHeight);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bottomLayout.setLayoutParams(params);
                    fView.setImageResource(R.drawable.editbar_fullscreen);
                    fullScreen = false;
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bottomLayout.setLayoutParams(params);
                    fView.setImageResource(R.drawable.editbar_zoomout);
                    fullScreen = true;
                }
                break;
        }
    }

    /**
     * Sends the PTZ request off the UI thread. The model builds the URL from the direction word,
     * for example "left", "updown" or "leftrightstop".
     */
    private void sendDirection(final String direction) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                sendGet(cameraDevice.getPtzUrl(direction));
                // The four single directions act as a short nudge. For example, "left" is sent,
                // then after 350 ms "leftstop" is sent. Other words are sent once.
                if (direction.equals("up") || direction.equals("right") || direction.equals("down")
                        || direction.equals("left")) {
                    try {
                        Thread.sleep(350);
                        sendGet(cameraDevice.getPtzUrl(direction + "stop"));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Writes flipState to the S5030 as camera_control parameter 5. The value is read when the
     * thread runs, so a quick second click may send the newer state.
     */
    private void sendFlipCommand() {
        if (cameraDevice != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String url = cameraDevice.isHoming()
                            ? cameraDevice.getHomeAddress() + "/camera_control.cgi?loginuse=" + cameraDevice.getAccount() + "&loginpas=" + cameraDevice.getPassword()
                            + "&param=5&value=" + flipState + "&" + new Random().nextFloat() + "&_=" + new Random().nextInt()
                            : cameraDevice.getPublicAddress() + "/camera_control.cgi?loginuse=" + cameraDevice.getAccount() + "&loginpas=" + cameraDevice.getPassword()
                            + "&param=5&value=" + flipState + "&" + new Random().nextFloat() + "&_=" + new Random().nextInt();
                    sendGet(url);
                }
            };
            thread.start();
        }
    }

    /**
     * Static setters, so a listener can be registered before or without a reference to the running
     * activity.
     */
    public static void setPhotoListener(Callbacks.EventCallback listener) {
        photoListener = listener;
    }

    public static void setDeleteListener(Callbacks.ActionCallback listener) {
        deleteListener = listener;
    }

    /**
     * Synchronized so that overlapping snapshot threads write files one at a time. The outcome is
     * reported to the handler: 1 for no bitmap, 2 for saved, 0 for no storage or a failed open.
     */
    protected synchronized void saveBitmap(final Bitmap bitmap) {
        Log.v("TestFile", "saveBitmap");
        // A null bitmap means the model has not received a frame yet.
        if (bitmap == null) {
            handler.sendEmptyMessage(1);
            return;
        }
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
            String sdCardDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/boke/camera/";
            Log.v("TestFile", sdCardDir);
            File dirFile = new File(sdCardDir); // 目录转化成文件夹
            if (!dirFile.exists()) { // 如果不存在，那就建立这个文件夹
                dirFile.mkdirs();
            } // 文件夹有啦，就可以保存图片啦
            String path = sdCardDir; // 在SDcard的目录下创建图片,以当前时间为其命名
            // Files are named by the current time down to the second, with a .png extension, in
            // the boke/camera folder of external storage.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            path += sdf.format(new Date()) + ".png";
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Success is reported right after compress, before the finally block flushes and
                // closes the stream.
                handler.sendEmptyMessage(2);
            } catch (FileNotFoundException e) {
                Log.v("CameraPhotoActivity", "FileNotFoundException");
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Performs a blocking GET with 5 s connect and read timeouts. It returns the body, or an empty
     * string on any failure, and never returns null, so callers only check for emptiness.
     */
    public static String sendGet(String url) {
        // 不记录查询参数中的账号密码
        String logUrl = url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
        Logger.logVerbose("sendGet:", "SendGet" + logUrl);
        StringBuffer buffer = new StringBuffer();
        try {
            URL urlObject = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObject
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setReadTimeout(5 * 1000);
            connection.setConnectTimeout(5 * 1000);
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            String line;
            // Each line is stored with a "\n" ending, so a reply of "a\r\nb" comes back as
            // "a\nb\n".
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            reader.close();
            Logger.logVerbose("SendGet", buffer.toString());
        } catch (Exception e) {
        }
        return buffer.toString();
    }

    /**
     * Runs on the thread that created the activity, so dialog and toast calls here are on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // status defaults to -1 and result to the ERROR string; they change only when msg.obj
            // parses as JSON with these fields.
            JSONObject jsonObject = null;
            int status = -1;
            String result = CameraControlActivity.this.getString(R.string.ERROR);
            if (msg.obj != null) {
                try {
                    jsonObject = new JSONObject(msg.obj.toString());
                    status = jsonObject.getInt("status");

                    if (!jsonObject.isNull("msg")) {
                        result = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Codes 0, 1 and 2 come from saveBitmap, and 12345 comes from sendCameraCommand.
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    ToastUtil.showShortResource(CameraControlActivity.this, R.string.NO_USE_SD);
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    ToastUtil.showShortResource(CameraControlActivity.this, R.string.CAMERA_NO_GET_IMG);
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    ToastUtil.showShortResource(CameraControlActivity.this, R.string.HASED_SAVED);
                    break;
                // With status 1, fetches the "home" or "public" URL from the reply's data object,
                // depending on login mode. If that lookup fails, serverUrl stays empty and sendGet
                // just returns an empty string.
                case R.string.control_back_result:
                    if (jsonObject != null && status == 1) {
                        serverUrl = "";
                        try {
                            if (useHomeAddress) {
                                serverUrl = jsonObject.getJSONObject("data").getString("home");
                            } else {
                                serverUrl = jsonObject.getJSONObject("data").getString("public");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Thread requestDataThread = new Thread() {
                            @Override
                            public void run() {
                                sendGet(serverUrl);
                            }
                        };
                        requestDataThread.start();
                    }
                    break;
                // Restarts the frame thread for the model type. Other models take flipState 1 if
                // their stored Reversal is positive, clear Reversal, and turn the picture 180
                // degrees instead.
                case 3:
                    if (cameraDevice != null) {
                        if (cameraDevice.getPid().equals("SOLA-S5030-M")) {
                            new MjpegStreamThread(cameraDevice).start();
                            fetchCameraParams();
                        } else {
                            new SnapshotThread(cameraDevice).start();
                            if (cameraDevice.getReversal() > 0) {
                                flipState = 1;
                            } else {
                                flipState = 0;
                            }
                            cameraDevice.setReversal(0);
                            updateFlipIcons();
                            if (flipState > 0) {
                                cameraDevice.getImageView().setRotation(180);
                            }
                        }
                    }
                    break;
                case 6:
                case 7:
                    // For codes 6 and 7, the server's message is shown only when status is not 1.
                    if (result != null && status != 1) {
                        ToastUtil.showLong(CameraControlActivity.this, result);
                    }
                    break;
                // The activity stays open only if status is 1 and the message is one of the two
                // "controlling this camera" texts. Every other reply, including one that does not
                // parse, closes it.
                case 12345:
                    if (status == 1) {
                        if (result.equals("您正在控制这个摄像头") || result.equalsIgnoreCase("You is controling this camera")) {
                            break;
                        }
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Polls the camera's snap.jpg every 500 ms and passes each decoded frame to the model.
     */
    class SnapshotThread extends Thread {
        private CameraModel device;
        /**
         * Taken from the activity's session when the thread is created, so it identifies the
         * resume that started this thread.
         */
        private final int threadSession = session;

        public SnapshotThread(CameraModel device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Both credential parameter spellings are sent, with the same account and password for
            // each.
            String url = device.isHoming()
                    ? device.getHomeAddress() + "/snap.jpg?s=1&user=" + device.getAccount() + "&usr=" + device.getAccount() + "&password=" + device.getPassword()
                    + "&psw=" + device.getPassword()
                    : device.getPublicAddress() + "/snap.jpg?s=1&user=" + device.getAccount() + "&usr=" + device.getAccount() + "&password=" + device.getPassword()
                    + "&psw=" + device.getPassword();
            Logger.logInfo("读取图片流.CameraControl:", "url=" + url.substring(0, url.indexOf('?')));
            // The loop ends when the activity stops or a later resume changes the session.
            while (running && threadSession == session && url != null) {
                try {
                    if (url.length() == 0) {
                        break;
                    }
                    URL imageUrl = new URL(url.toString());
                    HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        Bitmap bitmap = null;
                        try {
                            // A failed decode leaves bitmap null and the frame is skipped. An
                            // OutOfMemoryError drops only the current frame, and polling
                            // continues.
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap != null) {
                                device.sendBitmap(bitmap);
                            }
                        } catch (OutOfMemoryError e) {
                            System.out.println("OutOfMemoryErrorOutOfMemoryError");
                            e.printStackTrace();
                        }
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The sleep runs after failures too, so an unreachable camera is retried twice a
                // second.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a multipart MJPEG stream. For each part it finds the Content-Length header, copies
     * that many body bytes and decodes them as one frame.
     */
    class MjpegStreamThread extends Thread {
        private CameraModel device;
        private String contentLengthHeader = "Content-Length:";
        private String lineEnd = "\r\n";
        /**
         * Starts true and is set false only once a stream is open; the loop runs while it is
         * false, and end of stream sets it true again.
         */
        private boolean streaming = true;
        private final int threadSession = session;

        public MjpegStreamThread(CameraModel device) {
            this.device = device;
        }

        @Override
        public void run() {
            // The stream URL comes from the model; it is logged in full here.
            String url = device.getImageUrl();
            Log.i("读取旧版摄像头图片流..", "url==" + url.toString());

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] byteArray = null;
            InputStream inStream = null;
            try {
                URLConnection connection = new URL(url.toString()).openConnection();
                connection.setConnectTimeout(5000);
                connection.connect();
                inStream = connection.getInputStream();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // If the connection fails, inStream stays null, the flag stays true and the loop never
            // runs.
            if (inStream != null) {
                streaming = false;
            }

            int streamLength = -1;
            int bufferLength = 1024;
            // Each pass reads up to 1024 bytes, which should contain a part header.
            while (!streaming && running && threadSession == session) {
                byte[] bufffer = new byte[bufferLength];
                try {
                    streamLength = inStream.read(bufffer, 0, bufferLength);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (streamLength > 0) {
                    String bufferString = new String(bufffer, 0, streamLength);
                    String keyword = contentLengthHeader;
                    // 以下逻辑确保响应头部关键字正确
                    int startIndex = bufferString.indexOf(contentLengthHeader);
                    // The header line ends at the "\r\n" after "Content-Length:".
                    int endIndex = bufferString.indexOf(lineEnd, startIndex);
                    if (startIndex > -1 && startIndex < bufferString.length()) {
                        if (endIndex > 0 && endIndex < bufferString.length()) {
                            String lengthString = bufferString.substring(
                                    bufferString.indexOf(contentLengthHeader), endIndex);
                            // One space is added to the keyword for each space in the header line.
                            // For example, "Content-Length: 5120" has one space, so the keyword
                            // becomes "Content-Length: " and the text after it is "5120".
                            for (int i = 0; i < lengthString.length(); i++) {
                                if (lengthString.substring(i, i + 1).equals(" ")) {
                                    keyword = keyword + " ";
                                }
                            }
                        }
                    }
                    // 计算 Content-Length 的长度
                    int lengthStart = bufferString.indexOf(keyword);
                    // If the header or its line end is missing, imageLength stays 0 and the chunk
                    // is discarded.
                    int lengthEnd = bufferString.indexOf(lineEnd, lengthStart);
                    int imageLength = 0;
                    if (lengthEnd != -1) {
                        try {
                            imageLength = Integer.parseInt(bufferString.substring(lengthStart
                                    + keyword.length(), lengthEnd));
                        } catch (Exception e) {
                        }
                    }
                    // 开始构成 jpg 图片
                    if (imageLength > 0) {
                        // The body starts 4 bytes past the header's line end, after "\r\n\r\n".
                        // For example, a 1024-byte chunk with lengthEnd 60 copies 960 bytes, and
                        // 5120 − 960 = 4160 bytes remain to read.
                        if (lengthEnd + 4 < streamLength) {
                            bytes.write(bufffer, lengthEnd + 4, streamLength - (lengthEnd + 4));
                            imageLength = imageLength - (streamLength - (lengthEnd + 4));
                        }
                        // Only when body bytes remain does the thread read exactly that many more,
                        // capping each read at the remainder so the next part's header is left in
                        // the stream.
                        if (imageLength > 0) {
                            byte[] availableBuff = new byte[bufferLength];
                            int remaining = imageLength;
                            boolean complete = true;
                            while (remaining > 0) {
                                int count = -1;
                                try {
                                    // A read that throws leaves count at -1, so a read error ends
                                    // the stream the same way end of stream does.
                                    count = inStream.read(availableBuff, 0, Math.min(bufferLength, remaining));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (count < 0) {
                                    complete = false;
                                    streaming = true;
                                    break;
                                }
                                bytes.write(availableBuff, 0, count);
                                remaining -= count;
                            }

                            // Only a fully read body is decoded; a part cut off by end of stream
                            // is dropped.
                            if (complete) {
                                byteArray = bytes.toByteArray();
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                    if (bitmap != null) {
                                        device.sendBitmap(bitmap);
                                    } else {
                                        System.out.println("bitmap null");
                                    }
                                } catch (OutOfMemoryError e) {
                                }
                            }
                            // The buffer is emptied after every part, complete or not, so the next
                            // frame starts clean.
                            bytes.reset();
                        }
                    }
                }
            }

            // Only the byte buffer is closed here; inStream is left as it is.
            try {
                bytes.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
