/*
 * Lets the user rename a room, change its type and give it a custom icon, then sends the changes
 * to the server. The room arrives as a serialized SceneData extra. If its image name is one of the
 * five preset PNGs, the spinner is built at once; otherwise a RoomIconLoadTask fetches the server
 * icon, and the handler's 3000001 branch calls initValue. A new icon comes from ImgSourceDialog,
 * then the camera or gallery, then the crop activity; onActivityResult writes the cropped bitmap
 * to ROOM_ICON_DIR. Saving sends an editRoom request and/or starts an ImageUploadTask, and the
 * activity finishes once the handler has cleared both pending flags.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DrawableGridAdapter;
import com.dallatro.smarthomecellphone.storage.AppPreferences;
import com.dallatro.smarthomecellphone.dialog.ImgSourceDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.SceneData;
import com.dallatro.smarthomecellphone.thread.RoomIconLoadTask;
import com.dallatro.smarthomecellphone.unit.CryptoUtils;
import com.dallatro.smarthomecellphone.unit.DensityUtil;
import com.dallatro.smarthomecellphone.unit.DeviceIconResolver;
import com.dallatro.smarthomecellphone.unit.ScreenUtil;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.network.ImageUploadTask;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.ImageCache;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.util.UnicodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑房间
 *
 */
public class EditRoomActivity extends BaseActivity {
    /**
     * Directory on external storage for camera temp files and cropped icons; takePhoto and the
     * crop branch create it when it is missing.
     */
    public static final String ROOM_ICON_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/homeapp/roomico/";

    private EditText roomNameEdit;
    private ImageView roomImageView;
    private Spinner roomTypeSpinner;

    // 服务器上的自定义房间图标
    private Drawable customIcon;
    /**
     * PNG written from the last crop result, set only in onActivityResult; together with a
     * non-preset preview, it is what makes save upload an icon.
     */
    private File croppedImageFile;

    /**
     * 拍照用的临时文件
     */
    private File tempImageFile;

    /**
     * Camera and gallery share this request code, so onActivityResult tells them apart by whether
     * a data Intent comes back, falling back to tempImageFile when it is null.
     */
    final int requestPick = 1; // 选择图片或拍照
    final int requestCrop = 2;

    /**
     * Kept in a field so its two click listeners can dismiss it after starting their action.
     */
    private ImgSourceDialog imageSourceDialog = null;

    /**
     * Room being edited; loadRoomFromIntent sets it before findView and the other setup code read
     * it.
     */
    private SceneData room;

    // 预置图标
    private ArrayList<Drawable> imageDrawables;
    /**
     * Same order as roomTypes, so spinner position i maps to roomTypes[i]; imageDrawables holds
     * these five plus customIcon as a sixth entry when one was loaded.
     */
    private int[] defaultIconIds = new int[]{DeviceIconResolver.getRoomIcon("bedroom"),
            DeviceIconResolver.getRoomIcon("bathroom"), DeviceIconResolver.getRoomIcon("livingroom"),
            DeviceIconResolver.getRoomIcon("kitchen"), DeviceIconResolver.getRoomIcon("garage")};

    /**
     * Type names sent to the server. The custom-icon entry sits at position 5, past the end of
     * this array, so save keeps the room's current sceneImg for it.
     */
    private String[] roomTypes = new String[]{"bedroom", "bathroom", "livingroom", "kitchen", "garage"};

    private String userName;

    /**
     * Pending-request flags: each is set when its request starts and cleared by the handler when
     * its reply arrives (what 5 and 11111); the activity finishes only when both are false.
     */
    private boolean infoUpdating = false;
    private boolean imageUploading = false;

    private OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty or whitespace-only name is rejected with a short toast before the length
            // rule is applied.
            String newRoomName = roomNameEdit.getText().toString();
            if (newRoomName == null || newRoomName.trim().equals("")) {
                ToastUtil.showShortResource(EditRoomActivity.this, R.string.ROOM_NAME_IS_NULL);
                return;
            }
            boolean nameValid = false;
            // Length is counted on the untrimmed text, e.g. "Den" passes while "A" or a
            // nine-character name fails with the pattern toast.
            if (newRoomName.length() >= 2 && newRoomName.length() <= 8) {
                nameValid = true;
            }
            if (!nameValid) {
                ToastUtil.showResource(EditRoomActivity.this, R.string.room_name_pattern, Toast.LENGTH_LONG);
                return;
            } else {
                String typeName;
                // Position 5 (custom icon) falls back to sceneImg, so the type compares equal and
                // is left out of the request.
                int selectedPosition = roomTypeSpinner.getSelectedItemPosition();
                if (selectedPosition < roomTypes.length) {
                    typeName = roomTypes[selectedPosition];
                } else {
                    typeName = room.getSceneImg();
                }
                // No request is sent when both the type and the trimmed name match the stored
                // values, leaving infoUpdating false.
                if (room.getSceneImg().equals(typeName) && newRoomName.trim().equals(room.getSceneName())) {
                    infoUpdating = false;
                } else {
                    // The message handed to sendDatatoServer carries what 5, which the handler
                    // treats as the room-info reply.
                    Message msg = handler.obtainMessage();
                    msg.what = 5; // 房间信息更新结果
                    infoUpdating = true;
                    // Message 1 makes the handler show the loading dialog.
                    handler.sendEmptyMessage(1);
                    // The type parameter is added only when it changed; otherwise just id and name
                    // are sent.
                    if (room.getSceneImg().equals(typeName)) {
                        sendDatatoServer("editRoom?id=" + room.getSceneId() + "&name=" + newRoomName, msg);
                    } else {
                        sendDatatoServer("editRoom?id=" + room.getSceneId() + "&name=" + newRoomName + "&type=" + typeName, msg);
                    }
                }

                // 有自定义图标，上传图标图片
                if (croppedImageFile != null && croppedImageFile.exists() && !isBuiltInIcon(roomImageView.getDrawable())) {
                    // Upload runs only when a cropped file exists and the preview is not a spinner
                    // drawable, so picking a preset after cropping skips the upload.
                    handler.sendEmptyMessage(1);
                    imageUploading = true;

                    // 启动线程上传图像
                    new Thread() {
                        // ImageUploadTask gets the account, room id, this handler and the context,
                        // and is executed with the login IP and the cropped file; the handler's
                        // 11111 branch handles the upload response.
                        public void run() {
                            System.out.println(room.getSceneName() + "__" + room.getSceneId());
                            new ImageUploadTask(AppPreferences.getLastLoginInfo(EditRoomActivity.this).getAccount(), room.getSceneId(), handler, EditRoomActivity.this)
                                    .execute(AppPreferences.getLastLoginInfo(EditRoomActivity.this).getIp(), croppedImageFile);
                        }
                    }.start();
                } else {
                    imageUploading = false;
                }

                // With nothing sent (unchanged info, no upload) the screen closes immediately;
                // otherwise the handler closes it when the replies are in.
                if (!imageUploading && !infoUpdating) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_edit_rooming);
        // Must run before setupTitleBar and findView, since findView fills the name field from
        // room.
        loadRoomFromIntent();
        setupTitleBar();
        // userName feeds RoomIconLoadTask here and buildImageUrl after an upload.
        userName = AppPreferences.getLastLoginInfo(this).getAccount();
        findView();
        String imgName = room.getSceneTime();
        Log.i("imageName:", "房间图片名称:" + imgName);
        // Any name other than the five presets means a custom icon on the server: the loading
        // dialog is shown and the icon is fetched by room id, with initValue deferred to the
        // handler so the spinner includes it.
        if (imgName.equals("bathroom.png") || imgName.equals("garage.png") || imgName.equals("kitchen.png") || imgName.equals("livingroom.png") || imgName.equals("bedroom.png")) {
            initValue();
        } else {
            handler.sendEmptyMessage(1);
            new RoomIconLoadTask(0, handler, userName).execute(new String[]{"" + room.getSceneId()});
        }

    }

    /**
     * Wires the action bar's save button to saveClickListener, which holds all validation and
     * request logic.
     */
    public void setupTitleBar() {
        ActionBar bar = new ActionBar(this);
        bar.setTitle(getString(R.string.edit_room));
        bar.setSaveListener(saveClickListener);
    }

    @Override
    public void findView() {
        // Looks up the views, pre-fills the current room name and makes tapping the preview open
        // the image source dialog.
        roomTypeSpinner = (Spinner) findViewById(R.id.edit_room_spinner);
        roomImageView = (ImageView) findViewById(R.id.edit_img);
        roomNameEdit = (EditText) findViewById(R.id.room_name);
        roomNameEdit.setText(room.getSceneName());
        roomImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showImageSourceDialog();
            }
        });
    }

    /**
     * ArrayList.contains compares with equals, which Drawable inherits from Object, so only the
     * exact spinner instances match; a cropped bitmap set via setImageBitmap never does.
     */
    protected boolean isBuiltInIcon(Drawable d) {
        return d != null && imageDrawables.contains(d);
    }

    @Override
    public void initValue() {
        // Rebuilt on every call: entries 0–4 are presets, entry 5 exists only once customIcon has
        // been loaded.
        imageDrawables = new ArrayList<Drawable>();
        for (int i = 0; i < defaultIconIds.length; i++) {
            imageDrawables.add(getResources().getDrawable(defaultIconIds[i]));
        }
        if (customIcon != null) {
            imageDrawables.add(customIcon);
        }

        DrawableGridAdapter adapter = new DrawableGridAdapter(
                EditRoomActivity.this, imageDrawables);
        roomTypeSpinner.setAdapter(adapter);

        String imgName = room.getSceneTime();
        room.getSceneImg();

        // Choosing any entry shows that drawable in the preview, replacing a freshly cropped
        // image.
        roomTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                Drawable d = imageDrawables.get(position);
                roomImageView.setImageDrawable(d);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Selection uses substring matches on sceneTime, e.g. "kitchen.png" selects 3; a custom
        // name such as "abc.png" selects the last entry, which is the custom icon when it loaded
        // or garage (4) when it did not.
        if (imgName.contains("bathroom")) {
            roomTypeSpinner.setSelection(1);
        } else if (imgName.contains("bedroom")) {
            roomTypeSpinner.setSelection(0);
        } else if (imgName.contains("garage")) {
            roomTypeSpinner.setSelection(4);
        } else if (imgName.contains("kitchen")) {
            roomTypeSpinner.setSelection(3);
        } else if (imgName.contains("livingroom")) {
            roomTypeSpinner.setSelection(2);
        } else {
            roomTypeSpinner.setSelection(imageDrawables.size() - 1);
        }

        // 预置
        if (imgName.equals("bathroom.png") || imgName.equals("garage.png") || imgName.equals("kitchen.png") || imgName.equals("livingroom.png") || imgName.equals("bedroom.png")) {
            // Preset names map to a resource icon; for custom names the preview shows the loaded
            // icon when there is one.
            roomImageView.setImageResource(DeviceIconResolver.getImageIcon(imgName));
            // 自定义
        } else {
            if (customIcon != null) roomImageView.setImageDrawable(customIcon);
        }
    }

    /**
     * Reads the SceneData passed under "room" and finishes the activity when none is present.
     */
    protected void loadRoomFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            room = (SceneData) i.getSerializableExtra("room");
            Log.i("修改房间对象:", "房间Id:" + room.getSceneId());
        }
        if (room == null) finish();
    }

    /**
     * The URL path is built from the MD5 of userName and the file name, then passed through
     * AppPreferences.resolveHost; the upload branch uses it to find the cache entry.
     */
    protected String buildImageUrl(String fileName) {
        return AppPreferences.resolveHost(String.format("http://203.0.113.10/RoomImg/%s/%s", CryptoUtils.md5String(userName), fileName));
    }

    /**
     * The first listener takes a photo and the second picks from the gallery; the dialog is
     * screen-wide, 200 dp tall, with its y offset set to half the screen height.
     */
    protected void showImageSourceDialog() {
        imageSourceDialog = new ImgSourceDialog(this, R.style.dialog_Fullscreen, new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                imageSourceDialog.dismiss();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                imageSourceDialog.dismiss();
            }
        });
        imageSourceDialog.setContentView(R.layout.dialog_choose_imgsource_layout);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = imageSourceDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = ScreenUtil.getScreenHeight(this) / 2;
        lp.width = dm.widthPixels;
        lp.height = DensityUtil.dpToPx(this, 200);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        imageSourceDialog.show();
    }

    /**
     * The temp file is created in ROOM_ICON_DIR and passed as EXTRA_OUTPUT so the camera writes
     * there; onActivityResult uses it when no data Intent is returned.
     */
    protected void takePhoto() {
        try {
            try {
                File dirF = new File(ROOM_ICON_DIR);
                if (!dirF.exists()) {
                    dirF.mkdirs();
                }
                tempImageFile = File.createTempFile("temp", ".png", dirF);
                Intent transit = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                transit.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
                startActivityForResult(transit, requestPick);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (ActivityNotFoundException anfe) {
            ToastUtil.showShortResource(this, R.string.DEVICE_NOT_SUPPORT);
        }
    }

    /**
     * Asks for any image from external media content; the result comes back under requestPick with
     * the chosen Uri in data.
     */
    protected void pickFromGallery() {
        try {
            Intent transit = new Intent(Intent.ACTION_GET_CONTENT);
            transit.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(transit, requestPick);
        } catch (ActivityNotFoundException anfe) {
            ToastUtil.showShortResource(this, R.string.DEVICE_NOT_SUPPORT);
        }
    }

    /**
     * crop image in Android
     *
     * @param picUri The Uri which point to the path you save the image
     */
    protected void cropImage(Uri picUri) {
        // Requests a 3:2 crop scaled to 300×200 as PNG, returned inline as the "data" bitmap that
        // the requestCrop branch reads.
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(picUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 3);
            intent.putExtra("aspectY", 2);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, requestCrop);
        } catch (ActivityNotFoundException anfe) {
            ToastUtil.showShortResource(EditRoomActivity.this, R.string.DEVICE_NOT_SUPPORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case requestPick:
                Uri picUri = null;
                // A gallery result carries its Uri in data; a camera result with EXTRA_OUTPUT may
                // carry none, in which case the temp file is used if it exists.
                if (data != null) {
                    Log.v("onActivityResult", "data");
                    picUri = data.getData();
                } else {
                    Log.v("onActivityResult", "data null");
                    if (tempImageFile != null && tempImageFile.exists()) {
                        picUri = Uri.fromFile(tempImageFile);
                    }
                }
                if (picUri != null) {
                    Log.v("onActivityResult", "uri:" + picUri.getPath());
                    cropImage(picUri);
                }
                break;
            case requestCrop:
                Log.v("onActivityResult", "PIC_CROP");
                // Saves the returned bitmap as a PNG named by the current time in milliseconds,
                // shows it, and deletes the camera temp file in finally whether or not the write
                // succeeded.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    Bitmap cropedImage = extras.getParcelable("data");
                    File dirF = new File(ROOM_ICON_DIR);
                    if (!dirF.exists()) {
                        dirF.mkdirs();
                    }
                    String roomIconFN = System.currentTimeMillis() + ".png";
                    FileOutputStream out;
                    try {
                        Log.v("onActivityResult", "try");
                        croppedImageFile = new File(ROOM_ICON_DIR + roomIconFN);
                        out = new FileOutputStream(croppedImageFile);
                        cropedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        if (roomImageView != null)
                            roomImageView.setImageBitmap(cropedImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (tempImageFile != null && tempImageFile.exists()) {
                            tempImageFile.delete();
                        }
                    }
                }
                break;
        }

    }

    /**
     * When obj is present it is parsed as JSON; if obj is absent or not JSON, status stays -1 and
     * msgInfo stays the generic error string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String msgInfo = getString(R.string.ERROR);
            int status = -1;
            if (msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    status = jsonObject.getInt("status");
                    msgInfo = jsonObject.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Codes: 1 shows and 2 dismisses the loading dialog, 5 is the room-info reply, 11111
            // the upload reply, 3000001 the loaded room icon.
            switch (msg.what) {
                case 1: // 显示加载框
                    if (loadingDialog != null) {
                        loadingDialog.showDialog();
                    }
                    break;
                case 2: // 关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.dismissDialog();
                    }
                    break;
                case 5: // 房间信息更新结果
                    // The dialog is closed and the activity finished only if no upload is still
                    // pending; the server message is toasted either way.
                    infoUpdating = false;
                    if (!infoUpdating && !imageUploading) {
                        handler.sendEmptyMessage(2);
                        finish();
                    }
                    ToastUtil.showLong(EditRoomActivity.this, msgInfo);
                    break;
                case 11111: //业务服务器上传图片请求响应
                    // On status 1, cached copies of this room's icon are dropped, the disk entry
                    // keyed by the hashCode of the "<md5(user)>-<roomId>.png" URL and the memory
                    // entry by room id, before finishing; otherwise the unescaped server message
                    // is toasted.
                    imageUploading = false;
                    if (!infoUpdating && !imageUploading) {
                        handler.sendEmptyMessage(2);
                    }
                    if (status == 1) {
                        String imgUrlFname = String.format("%s-%d.png", CryptoUtils.md5String(userName), room.getSceneId());
                        String imgUrl = buildImageUrl(imgUrlFname);
                        ImageCache.getInstance().deleteDiskCache(String.valueOf(imgUrl.hashCode()));
                        ImageCache.getInstance().removeMemoryCacheById(room.getSceneId());
                        EditRoomActivity.this.finish();
                    } else {
                        msgInfo = UnicodeUtil.unescape(msgInfo);
                        ToastUtil.showLong(EditRoomActivity.this, msgInfo);
                    }
                    break;
                case 3000001: // 房间图片加载完成
                    // The loaded bitmap becomes both the preview and customIcon; initValue runs
                    // even when obj is null, so the spinner is still built, just without the
                    // custom entry.
                    handler.sendEmptyMessage(2);
                    if (msg.obj != null) {
                        Bitmap roombitmap = (Bitmap) msg.obj;
                        roomImageView.setImageBitmap(roombitmap);
                        customIcon = new BitmapDrawable(roombitmap);
                    }
                    initValue();
                    break;
            }
        }
    };
}
